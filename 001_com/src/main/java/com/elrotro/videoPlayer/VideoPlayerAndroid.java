package com.elrotro.videoPlayer;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

/**
 * The engine's video player on Android: a MediaPlayer decodes the file onto a SurfaceTexture
 * (an external OES texture) that the actor draws in its bounds. It is built on the render thread;
 * its prepare and finish callbacks run there too. A file the player cannot play ends at once
 * (MediaPlayer calls completion after an error).
 */
public class VideoPlayerAndroid extends VideoPlayer implements SurfaceTexture.OnFrameAvailableListener {
    private static final String VERTEX = "attribute highp vec4 a_position;\n"
            + "attribute highp vec2 a_texCoord0;\n"
            + "uniform highp mat4 camTransform;\n"
            + "varying highp vec2 varTexCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = camTransform * a_position;\n"
            + "  varTexCoordinate = a_texCoord0;\n"
            + "}\n";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "uniform samplerExternalOES texture;\n"
            + "varying highp vec2 varTexCoordinate;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(texture, varTexCoordinate);\n"
            + "}\n";

    private MediaPlayer mediaPlayer;
    private final ShaderProgram shader;
    private final Mesh mesh;
    private final int[] textureIds = new int[1];
    private final SurfaceTexture surfaceTexture;
    private Surface surface;
    private boolean frameAvailable, prepared;
    private Runnable onPrepare, onFinish;
    private float volume = 1;
    /** Runs onFinish on the render thread. */
    private final Runnable finished = new Runnable() {
        @Override
        public void run() {
            if (onFinish != null) onFinish.run();
        }
    };
    private final Affine2 transform = new Affine2();
    private final Matrix4 matrix = new Matrix4(), local = new Matrix4();
    private final Vector2 tmp = new Vector2();

    public VideoPlayerAndroid() {
        shader = new ShaderProgram(VERTEX, FRAGMENT);
        mesh = new Mesh(true, 4, 6, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        mesh.setIndices(new short[]{0, 1, 2, 2, 3, 0});
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                final int w = mp.getVideoWidth(), h = mp.getVideoHeight();
                mp.setVolume(volume, volume);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        prepared = true;
                        if (getWidth() == 0 || getHeight() == 0) setSize(w, h);
                        if (onPrepare != null) onPrepare.run();
                    }
                });
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("VideoPlayerAndroid", "error " + what + ", " + extra);
                // Not handled here, so MediaPlayer goes on to completion.
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Gdx.app.postRunnable(finished);
            }
        });
        updateMesh();
    }

    @Override
    public void prepare(FileHandle file) {
        prepared = false;
        try {
            mediaPlayer.reset();
            if (file.type() == Files.FileType.Internal) {
                AssetFileDescriptor fd = ((AndroidApplication) Gdx.app).getAssets().openFd(file.path());
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                mediaPlayer.setDataSource(file.file().getAbsolutePath());
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("VideoPlayerAndroid", file.path(), e);
            // The player cannot open the file: it ends as an unplayable file does.
            Gdx.app.postRunnable(finished);
        }
    }

    @Override
    public void play() {
        if (prepared) mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    public void seekTo(int ms) {
        if (prepared) mediaPlayer.seekTo(ms);
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int currentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int duration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setVolume(float volume) {
        // While preparing, the volume waits for the prepared player.
        this.volume = volume;
        if (prepared) mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void setOnPrepare(Runnable onPrepare) {
        this.onPrepare = onPrepare;
    }

    @Override
    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (this) {
            frameAvailable = true;
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (mesh != null) updateMesh();
    }

    /**
     * The quad in the actor's size; the texture's rows run bottom-up, as Android's video
     * textures do.
     */
    private void updateMesh() {
        mesh.setVertices(new float[]{0, 0, 0, 0, 1, getWidth(), 0, 0, 1, 1, getWidth(), getHeight(), 0, 1, 0, 0, getHeight(), 0, 0, 0});
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!prepared) return;
        synchronized (this) {
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                frameAvailable = false;
            }
        }
        Vector2 p = getParent() == null ? tmp.set(0, 0) : getParent().localToStageCoordinates(tmp.set(0, 0));
        transform.setToTrnRotScl(p.x + getX() + getOriginX(), p.y + getY() + getOriginY(), getRotation(), getScaleX(), getScaleY());
        transform.translate(-getOriginX(), -getOriginY());
        batch.end();
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        shader.bind();
        shader.setUniformMatrix("camTransform", matrix.set(batch.getProjectionMatrix()).mul(local.set(transform)));
        mesh.render(shader, GLES20.GL_TRIANGLES);
        batch.begin();
    }

    @Override
    public void dispose() {
        if (mediaPlayer != null) {
            prepared = false;
            onPrepare = null;
            onFinish = null;
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            surface.release();
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, textureIds, 0);
            shader.dispose();
            mesh.dispose();
        }
        super.dispose();
    }
}
