package com.elrotro.access;

import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.R.R;
import com.elrotro.widget.ChapterManager;
import com.elrotro.widget.SpineGroup;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The lesson's main menu: its background and music, and one button per chapter (the skeletons
 * under claz/mainStage/anim/ch1..ch5 of the lesson's table) that starts that chapter. A chapter
 * the user has completed carries a mark.
 */
public class MainStage extends BaseStage {
    public static final int CHAPTERS = 5;

    private final String table;
    private final SpineGroup[] buttons = new SpineGroup[CHAPTERS];
    private final BaseImage[] marks = new BaseImage[CHAPTERS];
    private volatile boolean loadFinish;
    private boolean shown;

    public MainStage(Config config) {
        super("mainStage");
        table = R.class.getName() + BaseGame.EVENT.getClassId().toLowerCase(Locale.ENGLISH) + "$claz$mainStage";
    }

    @Override
    public void asyncLoad() {
        BaseImage bg = new BaseImage(path("$image", "BG_PNG"));
        bg.setSize(getWidth(), getHeight());
        addActor(bg);
        float step = getWidth() / (CHAPTERS + 1);
        for (int i = 0; i < CHAPTERS; i++) {
            final int chapter = i + 1;
            Class<?> anim = lessonClass("$anim$ch" + chapter);
            String atlas = null;
            for (Field f : anim.getFields()) {
                if (f.getName().endsWith("_ATLAS")) atlas = (String) value(f);
            }
            buttons[i] = new SpineGroup(atlas);
            buttons[i].setSizeToSpine();
            buttons[i].setPosition(step * chapter, getHeight() / 2, Align.center);
            buttons[i].playAnim("idle", true);
            buttons[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (event.getPointer() <= 0) ChapterManager.getInstance().gotoChapter(chapter);
                }
            });
            addActor(buttons[i]);
            marks[i] = new BaseImage(R.common.mainStage.COMPLETE_PNG);
            marks[i].setPosition(buttons[i].getRight(), buttons[i].getTop(), Align.center);
            addActor(marks[i]);
        }
        refreshMarks();
        loadFinish = true;
    }

    public boolean loadFinish() {
        return loadFinish;
    }

    private void refreshMarks() {
        for (int i = 0; i < CHAPTERS; i++) {
            marks[i].setVisible(BaseScreen.getScreen().queryChapterComp("ch" + (i + 1)));
        }
    }

    /**
     * The screen makes the menu current without the stage switch the first time, so the first
     * frame shows it.
     */
    @Override
    public void act(float delta) {
        if (!shown) show();
        super.act(delta);
    }

    @Override
    public void show() {
        super.show();
        shown = true;
        if (loadFinish) refreshMarks();
        playBgm(path("$sound", "LVO_BGM_MP3"), -1);
    }

    /**
     * Back on the menu leaves the lesson.
     */
    @Override
    public boolean onBack() {
        Gdx.app.exit();
        return false;
    }

    private String path(String folder, String field) {
        try {
            return (String) value(lessonClass(folder).getField(field));
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private Class<?> lessonClass(String folder) {
        try {
            return BaseGame.getLessonLoader().loadClass(table + folder);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object value(Field f) {
        try {
            return f.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
