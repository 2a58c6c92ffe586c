package com.elrotro.desktop;

import cn.mirato.utils.BaseEvent;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseSpeech;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start of a lesson: DesktopLauncher CLASS_ID [--pyLevel N | --chapter N].
 * No option opens the main menu (MainScreen); --pyLevel N goes straight to chapter N + 1
 * (MainScreen1); --chapter N plays chapter N alone (MainScreen2). Speech is the desktop
 * stand-in, DesktopSpeech.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        BaseEvent event = new BaseEvent();
        event.init(1423, 800, args[0]);
        int chapter = 0;
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (args[i].equals("--pyLevel")) event.setPyLevel(Integer.parseInt(args[i + 1]));
            else if (args[i].equals("--chapter")) chapter = Integer.parseInt(args[i + 1]);
        }
        BaseSpeech.init(new DesktopSpeech());
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(event.getClassId());
        config.setWindowedMode((int) event.getWidth(), (int) event.getHeight());
        new Lwjgl3Application(new BaseGame(event, chapter), config);
    }
}
