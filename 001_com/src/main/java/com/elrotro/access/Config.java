package com.elrotro.access;

import cn.mirato.utils.BaseGame;

import com.badlogic.gdx.utils.Array;
import com.elrotro.R.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * How the lesson's screen starts: the intro video, the pinyin level (MainScreen1 plays chapter
 * pyLevel + 1), and the lesson's menu assets that the screen loads first.
 */
public class Config {
    public static final String LOGO = "common/logo/logo.mp4";

    public String logoMp4Path = LOGO;
    public int pyLevel;

    public Config() {
        pyLevel = BaseGame.EVENT.getPyLevel();
    }

    /**
     * The paths of the lesson's main menu: every path of its table's claz.mainStage folder.
     */
    public String[] loadPath() {
        Array<String> paths = new Array<String>();
        String table = R.class.getName() + BaseGame.EVENT.getClassId().toLowerCase(Locale.ENGLISH) + "$claz$mainStage";
        try {
            collect(BaseGame.getLessonLoader().loadClass(table), paths);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return paths.toArray(String.class);
    }

    private static void collect(Class<?> cls, Array<String> paths) {
        for (Class<?> c : cls.getClasses()) collect(c, paths);
        for (Field f : cls.getFields()) {
            if (f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
                try {
                    String path = (String) f.get(null);
                    // A .png beside its .atlas is the atlas' page, loaded with it.
                    if (!(path.endsWith(".png") && hasField(cls, f.getName().replace("_PNG", "_ATLAS")))) paths.add(path);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean hasField(Class<?> cls, String name) {
        try {
            cls.getField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }
}
