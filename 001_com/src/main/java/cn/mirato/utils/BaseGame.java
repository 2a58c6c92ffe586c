package cn.mirato.utils;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.access.Config;
import com.elrotro.access.MainScreen;
import com.elrotro.access.MainScreen1;
import com.elrotro.access.MainScreen2;

/**
 * The lesson's libGDX game. The constructor publishes the session (EVENT, world size, the loader of
 * the lesson's classes) before any screen is built; create() picks the screen by how the lesson was
 * started: one chapter given (MainScreen2), a pinyin level given (MainScreen1, straight to chapter
 * pyLevel + 1), or else the main menu (MainScreen).
 */
public class BaseGame extends Game {
    public static BaseEvent EVENT;
    public static Preferences SETTINGS;
    public static float WIDTH, HEIGHT;
    private static ClassLoader lessonLoader;

    private final int chapter;

    public BaseGame(BaseEvent event) {
        this(event, 0);
    }

    /**
     * @param chapter a chapter number (from 1) to play alone, or 0 for the usual start
     */
    public BaseGame(BaseEvent event, int chapter) {
        EVENT = event;
        WIDTH = event.getWidth();
        HEIGHT = event.getHeight();
        lessonLoader = getClass().getClassLoader();
        this.chapter = chapter;
    }

    /**
     * The loader holding the lesson's own classes (asset table, stages).
     */
    public static ClassLoader getLessonLoader() {
        return lessonLoader != null ? lessonLoader : BaseGame.class.getClassLoader();
    }

    @Override
    public void create() {
        SETTINGS = Gdx.app.getPreferences("elrotro." + EVENT.getClassId());
        if (chapter > 0) {
            setScreen(new MainScreen2(chapter));
        } else if (EVENT.getPyLevel() >= 0) {
            setScreen(new MainScreen1(new Config()));
        } else {
            setScreen(new MainScreen(new Config()));
        }
    }
}
