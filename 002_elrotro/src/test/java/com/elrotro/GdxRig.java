package com.elrotro;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cn.mirato.utils.BaseEvent;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BasePraise;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseSpeech;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * libGDX without a window for tests: natives, internal files from the class path, a mocked GL20
 * that compiles every shader, mocked audio whose tracks the test finishes, and a mocked
 * Application whose posted runnables run between the frames the test renders.
 */
public final class GdxRig {
    public final List<Runnable> posted = new ArrayList<>();
    public final Map<String, Sound> sounds = new HashMap<>();
    public final Map<Music, Music.OnCompletionListener> musics = new HashMap<>();
    public final Application app = mock(Application.class);
    public BaseGame game;

    public GdxRig(Application.ApplicationType type) {
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = gl();
        when(app.getType()).thenReturn(type);
        doAnswer(i -> posted.add(i.getArgument(0))).when(app).postRunnable(any());
        when(app.getPreferences(anyString())).thenReturn(mock(Preferences.class));
        Gdx.app = app;
        Gdx.files = new HeadlessFiles();
        Graphics graphics = mock(Graphics.class);
        when(graphics.getWidth()).thenReturn(1280);
        when(graphics.getHeight()).thenReturn(800);
        Gdx.graphics = graphics;
        Gdx.input = mock(Input.class);
        Audio audio = mock(Audio.class);
        when(audio.newSound(any())).thenAnswer(i -> sounds.computeIfAbsent(i.<FileHandle>getArgument(0).path(), p -> mock(Sound.class)));
        when(audio.newMusic(any())).thenAnswer(i -> {
            Music music = mock(Music.class);
            doAnswer(j -> musics.put(music, j.getArgument(0))).when(music).setOnCompletionListener(any());
            return music;
        });
        Gdx.audio = audio;
    }

    /**
     * A GL20 that compiles and links every shader, gives buffers and draws nothing.
     */
    public static GL20 gl() {
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGenBuffer()).thenReturn(1);
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, i.<Integer>getArgument(1) == GL20.GL_COMPILE_STATUS ? 1 : 0))
                .when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, i.<Integer>getArgument(1) == GL20.GL_LINK_STATUS ? 1 : 0))
                .when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        return gl;
    }

    /**
     * The desktop start of l00rz001: options as the launcher's (chapter 0 = the usual start).
     */
    public BaseScreen start(int pyLevel, int chapter) {
        BaseEvent event = new BaseEvent();
        event.init(1423, 800, "l00rz001");
        event.setPyLevel(pyLevel);
        game = new BaseGame(event, chapter);
        game.create();
        return screen();
    }

    public BaseScreen screen() {
        return BaseScreen.getScreen();
    }

    public BaseStage stage() {
        return screen().currentStage();
    }

    /**
     * For a game stage on its own: the session of l00rz001, and the wrong answers the stages
     * record.
     */
    public List<Object> lesson() {
        BaseEvent event = new BaseEvent();
        event.init(1423, 800, "l00rz001");
        new BaseGame(event);
        List<Object> wrongs = new ArrayList<>();
        BasePraise.instance = new BasePraise() {
            @Override
            public void insert(String uid, String cls, String ch, Map<String, Object> map) {
                if (map.containsKey("study_id")) wrongs.add(map.get("study_id"));
            }
        };
        return wrongs;
    }

    /**
     * Builds the stage as a chapter does, shows it and lets its opening voice end.
     */
    public <S extends BaseStage> S open(S stage) {
        stage.asyncLoad();
        stage.show();
        finishMusics();
        return stage;
    }

    /**
     * Lets the stage run for the time, in frames of 0.05 s.
     */
    public void act(BaseStage stage, float seconds) {
        for (float t = 0; t < seconds; t += 0.05f) {
            List<Runnable> now = new ArrayList<>(posted);
            posted.clear();
            now.forEach(Runnable::run);
            stage.act(0.05f);
        }
    }

    public void dispose() {
        BasePraise.instance = null;
        BaseSpeech.init(null);
        Resource.getResource().dispose();
    }

    /**
     * One frame: the runnables posted so far, then the screen's render.
     */
    public void frame(float delta) {
        List<Runnable> now = new ArrayList<>(posted);
        posted.clear();
        now.forEach(Runnable::run);
        screen().render(delta);
    }

    /**
     * Renders frames until the condition holds (the executor's work runs meanwhile).
     */
    public void until(BooleanSupplier done, float delta) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            frame(delta);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Finishes every track that is playing as a one-shot.
     */
    public void finishMusics() {
        new HashMap<>(musics).forEach((m, l) -> {
            musics.remove(m);
            l.onCompletion(m);
        });
    }

    /**
     * A tap (down and up) on the actor's centre through the stage's input handling.
     */
    public void tap(Actor actor) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        tap(actor.getStage() == null ? stage() : (BaseStage) actor.getStage(), p.x, p.y);
    }

    public void drag(BaseStage stage, Vector2 from, Vector2 to) {
        Vector2 a = stage.stageToScreenCoordinates(new Vector2(from)), b = stage.stageToScreenCoordinates(new Vector2(to));
        stage.touchDown((int) a.x, (int) a.y, 0, Input.Buttons.LEFT);
        stage.touchDragged((int) b.x, (int) b.y, 0);
        stage.touchUp((int) b.x, (int) b.y, 0, Input.Buttons.LEFT);
    }

    public void tap(BaseStage stage, float x, float y) {
        Vector2 s = stage.stageToScreenCoordinates(new Vector2(x, y));
        tap(stage, (int) s.x, (int) s.y);
    }

    /**
     * A tap on the screen pixel.
     */
    public void tap(BaseStage stage, int screenX, int screenY) {
        stage.touchDown(screenX, screenY, 0, Input.Buttons.LEFT);
        stage.touchUp(screenX, screenY, 0, Input.Buttons.LEFT);
    }
}
