package com.elrotro.androidGdx;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the one libGDX class Robolectric cannot run: the renderer asks native EGL
 * whether GL ES 2.0 is there. Here the answer is yes, so the rest of the activity's start runs;
 * the GL thread never draws under Robolectric, so the game itself is created only where a test
 * does the GL thread's part, on a GL that has no extensions.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected boolean supportsExtension(String extension) {
        return false;
    }
}
