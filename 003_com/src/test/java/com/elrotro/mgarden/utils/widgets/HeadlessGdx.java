package com.elrotro.mgarden.utils.widgets;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import java.nio.IntBuffer;

/** One headless libGDX application for the tests, with a Mockito GL20 whose shaders compile. */
public class HeadlessGdx {
    private static HeadlessApplication app;
    private static GL20 gl;

    /** Starts the application once; later calls put it back in Gdx where another test replaced it. */
    public static synchronized void start() {
        if (app != null) {
            Gdx.app = app;
            Gdx.files = app.getFiles();
            Gdx.graphics = app.getGraphics();
            Gdx.net = app.getNet();
            Gdx.gl = Gdx.gl20 = gl;
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = 60;
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        Gdx.gl = Gdx.gl20 = gl;
    }
}
