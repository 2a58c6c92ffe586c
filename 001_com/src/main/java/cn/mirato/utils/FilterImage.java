package cn.mirato.utils;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * An image drawn through a shared filter shader. The shader is created by the first filtered
 * image and freed with the screen.
 */
public class FilterImage extends BaseImage {
    protected static ShaderProgram filterShader;

    public static void disposeFilterShader() {
        if (filterShader != null) {
            filterShader.dispose();
            filterShader = null;
        }
    }
}
