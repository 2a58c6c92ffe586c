/*
 * Plays a video inside a libGDX scene as an actor. An Android MediaPlayer renders into a
 * SurfaceTexture bound to an external OES texture, and draw paints that texture with its own
 * shader on a quad sized to the actor. The GL objects are made in the constructor, so it has to
 * run on the render thread, while the player is created on the Android main thread and load waits
 * for it. Player callbacks for frames, preparation, errors and completion set flags that draw and
 * the lifecycle methods read, and the lifecycle methods report the playing state to the
 * LearningRegistry service.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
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
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.LifecycleActor;

import java.lang.reflect.Field;

public class VideoActor extends LifecycleActor implements SurfaceTexture.OnFrameAvailableListener {
    private MediaPlayer mediaPlayer;
    /**
     * Passes texture coordinates through and multiplies positions by camTransform, which draw sets
     * to the projection times the actor's world transform.
     */
    private String vertexShader = "attribute highp vec4 a_position; \n"
            + "attribute highp vec2 a_texCoord0;"
            + "uniform highp mat4 camTransform;"
            + "varying highp vec2 varTexCoordinate;"
            + "void main() \n"
            + "{ \n"
            + " gl_Position = camTransform * a_position; \n"
            + " varTexCoordinate = a_texCoord0;\n"
            + "} \n";
    /**
     * samplerExternalOES requires the OES extension line first; SurfaceTexture frames can only be
     * sampled through this sampler type.
     */
    private String fragmentShader =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "uniform samplerExternalOES texture;"
                    + "varying highp vec2 varTexCoordinate;"
                    + "void main()                 \n"
                    + "{                           \n"
                    + "  gl_FragColor = texture2D(texture, varTexCoordinate);    \n"
                    + "}";
    private Context context;
    private ShaderProgram shader;
    private Mesh mesh;
    /**
     * Holds the single GL texture name that ensureTexture generates and dispose deletes.
     */
    private int[] textureIds = new int[1];
    private SurfaceTexture surfaceTexture;
    /**
     * Shared by all instances and created lazily in createPlayerOnMainThread.
     */
    private static Handler mainHandler;
    /**
     * Set by onFrameAvailable and cleared by draw after updateTexImage, both under this object's
     * lock.
     */
    private boolean frameAvailable = false;
    /**
     * While true, draw returns before touching the texture; attachListeners clears it and onStart
     * sets it.
     */
    private boolean hasError = false;
    private boolean meshShared = false;
    /**
     * 4 is GL_TRIANGLES, which matches the six indices that form two triangles.
     */
    private int primitiveType = 4;
    /**
     * Monitor shared by the main-thread runnable that creates the player and attachListeners,
     * which waits on it.
     */
    private Object lock = new Object();
    /**
     * Reused by computeTransform on every draw to avoid allocations, so the returned matrix is
     * overwritten by the next call.
     */
    private final Affine2 tmpAffine = new Affine2();
    private final Matrix4 tmpMatrix = new Matrix4();
    /**
     * Cached reflective handle to Group's private worldTransform, looked up on the first use.
     */
    Field worldTransformField;

    public VideoActor() {
        // Gdx.app is cast to AndroidApplication to get a Context for asset access, so the
        // constructor throws on any other backend.
        this.context = (AndroidApplication) Gdx.app;
        init();
    }

    private void init() {
        shader = new ShaderProgram(vertexShader, fragmentShader);
        ensureTexture();
        // Each vertex holds 3 position floats and 2 texture floats, 5 in all, so four vertices
        // take the 20 floats below.
        mesh = new Mesh(true, 4, 6, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        // All positions start at zero, so the quad has no area until updateMeshVertices sets the
        // real size.
        float[] vertices = new float[]{0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0};

        mesh.setVertices(vertices);
        // Indices 0,1,2 and 2,3,0 split the quad into two triangles that share the 0–2 diagonal.
        mesh.setIndices(new short[]{0, 1, 2, 2, 3, 0});

        createPlayerOnMainThread();
    }

    private void createPlayerOnMainThread() {
        if (mainHandler == null) {
            synchronized (Handler.class) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The player is made on the main looper, whose thread then also receives its
                // callbacks; notify wakes a load call waiting in attachListeners.
                synchronized (lock) {
                    mediaPlayer = new MediaPlayer();
                    lock.notify();
                }
            }
        });
    }

    @Override
    public void load(FileHandle file) {
        if (attachListeners()) {
            try {
                // Internal files live in the APK assets, so they are opened as a descriptor with
                // an offset and length instead of by path.
                if (file.type() == Files.FileType.Internal) {
                    AssetFileDescriptor fd = context.getAssets().openFd(file.path());
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    fd.close();
                } else {
                    mediaPlayer.setDataSource(file.path());
                }
                // The player decodes into surfaceTexture, whose new frames then raise
                // onFrameAvailable.
                Surface surface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(surface);
                surface.release();
                // Asynchronous: onPrepared, installed in attachListeners, fires later and sets
                // active.
                mediaPlayer.prepareAsync();
                // Removing the listener first keeps it registered once even when load runs again
                // on this actor.
                Gdx.app.removeLifecycleListener(lifecycleListener);
                Gdx.app.addLifecycleListener(lifecycleListener);
            } catch (Exception e) {
                // A failed load is only printed with its path; no error flag is set.
                System.out.println(file.path());
                e.printStackTrace();
            }
        }
    }

    private boolean attachListeners() {
        if (mediaPlayer == null) {
            synchronized (lock) {
                // Loops because wait can return before the main-thread runnable has created the
                // player; an interrupt gives up, and load then does nothing.
                while (mediaPlayer == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
            }
        }

        // reset returns a reused player to the idle state, where setDataSource is allowed again.
        mediaPlayer.reset();
        hasError = false;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Mesh vertices are GL state, so the resize is posted to the render thread instead
                // of running on the callback thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) updateMeshVertices();
                    }
                });
                // Preparing does not start playback; the only start call is in onResumeStart,
                // which requires active.
                active = true;
                if (onShow != null)
                    onShow.run();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                hasError = true;
                Log.e("VideoPlayer", String.format("Error occured: %d, %d\n", what, extra));
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // ends with enabled set to true and onHide run.
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                enabled = true;
                if (onHide != null)
                    onHide.run();
            }
        });

        return true;
    }

    private void updateMeshVertices() {
        // has to be flipped since android video textures are flipped
        float[] vertices = new float[]{0, 0, 0, 0, 1, getWidth(), 0, 0, 1, 1, getWidth(), getHeight(), 0, 1, 0, 0, getHeight(), 0, 0, 0};

        // For a 200 by 100 actor the corners are (0,0), (200,0), (200,100) and (0,100), with v = 1
        // at the bottom and v = 0 at the top.
        mesh.setVertices(vertices);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Keeps the quad matching the actor's size whenever the actor is resized.
        updateMeshVertices();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Nothing is drawn after an error, after onStart, or before the player has prepared.
        if (hasError)
            return;
        if (!active)
            return;
        // updateTexImage latches the newest frame into the texture and has to run on this GL
        // thread; a failed latch is ignored and the previous frame stays.
        synchronized (this) {
            if (frameAvailable) {
                try {
                    surfaceTexture.updateTexImage();
                } catch (Exception e) {
                }
                frameAvailable = false;
            }
        }
        // The batch is ended so that its pending sprites are flushed before the custom shader
        // draws, then begun again so that later actors draw normally.
        batch.end();
        shader.begin();
        // The projection is copied because mul changes a matrix in place and would otherwise alter
        // the batch's own projection.
        shader.setUniformMatrix("camTransform", new Matrix4(batch.getProjectionMatrix()).mul(computeTransform()));
        mesh.render(shader, primitiveType);
        shader.end();
        batch.begin();
    }

    protected Matrix4 computeTransform() {
        Affine2 worldTransform = tmpAffine;
        float originX = getOriginX();
        float originY = getOriginY();
        float rotation = getRotation();
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        // With x=10, y=20, origin (5,5), no rotation and scale 1, this places the actor at
        // (15,25), and the translate below brings it back to (10,20), so rotation and scale pivot
        // on the origin.
        worldTransform.setToTrnRotScl(getX() + originX, getY() + originY, rotation, scaleX, scaleY);

        if (originX != 0 || originY != 0) worldTransform.translate(-originX, -originY);

        Group parentGroup = getParent();
        // Groups without transform are skipped, and only the nearest transform-enabled ancestor's
        // world matrix is applied.
        while (parentGroup != null && !parentGroup.isTransform()) {
            parentGroup = parentGroup.getParent();
        }
        if (parentGroup != null) {
            try {
                if (worldTransformField == null) {
                    worldTransformField = Group.class.getDeclaredField("worldTransform");
                    worldTransformField.setAccessible(true);
                }
                // Any reflection failure is swallowed, which leaves only the actor's own
                // transform.
                Affine2 pt = (Affine2) worldTransformField.get(parentGroup);
                worldTransform.preMul(pt);
            } catch (Exception e) {
            }
        }

        tmpMatrix.set(worldTransform);

        return tmpMatrix;
    }

    @Override
    public void onStart() {
        // Stops playback and blocks drawing: the playing flag is cleared, active goes false and
        // hasError goes true until the next load resets it.
        LearningRegistry.getInstance().getService().setVideoPlaying(false);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        enabled = true;
        active = false;
        hasError = true;
    }

    @Override
    public void onResumed() {
        // Rebinds the existing texture, or creates it if none exists yet.
        ensureTexture();
    }

    private void ensureTexture() {
        if (surfaceTexture == null) {
            // One texture name is generated and bound as an external OES texture, the type that
            // SurfaceTexture requires.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glGenTextures(1, textureIds, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
            surfaceTexture = new SurfaceTexture(textureIds[0]);
            surfaceTexture.setOnFrameAvailableListener(this);
        } else {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May be called on a thread other than the render thread, so the flag is shared with draw
        // under this object's lock.
        synchronized (this) {
            frameAvailable = true;
        }
    }

    @Override
    public void onPause() {
        // Only a prepared player is paused; enabled is set true while the video is held.
        if (active) {
            enabled = true;
            mediaPlayer.pause();
            LearningRegistry.getInstance().getService().setVideoPlaying(false);
        }
    }

    @Override
    public void onResumeStart() {
        if (active) {
            // Starts or resumes playback once the player is prepared and marks the video as
            // playing for the LearningRegistry service.
            mediaPlayer.start();
            enabled = false;
            LearningRegistry.getInstance().getService().setVideoPlaying(true);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (mediaPlayer != null) {
            // Reuses onStart to stop playback and block drawing before the player is reset and
            // released.
            onStart();
            mediaPlayer.reset();
            mediaPlayer.release();
            // Texture and SurfaceTexture teardown is posted to the render thread, where GL calls
            // are valid.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    surfaceTexture.setOnFrameAvailableListener(null);
                    surfaceTexture.release();
                    GLES20.glDeleteTextures(1, textureIds, 0);
                }
            });
            if (shader != null) shader.dispose();
            if (!meshShared && mesh != null) mesh.dispose();
            // Nulling the player makes a second dispose skip this whole block.
            mediaPlayer = null;
        }
    }

    @Override
    public void setOnHide(Runnable onHide) {
        this.onHide = onHide;
    }

    @Override
    public boolean isReady() {
        // True only while the player is actually playing, not when it is merely prepared.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void setOnShow(Runnable onShow) {
        this.onShow = onShow;
    }

    @Override
    public void setLayer(int layer) {
        if (mediaPlayer != null) {
            // The argument is passed to seekTo as a playback position in milliseconds.
            mediaPlayer.seekTo(layer);
        }
    }

    @Override
    public int getPriority() {
        // Current playback position in milliseconds, or 0 when there is no player.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getLayer() {
        // Total duration in milliseconds, or 0 when there is no player.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }
}
