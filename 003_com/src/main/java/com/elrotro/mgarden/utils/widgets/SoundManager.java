/*
 * Keeps sounds fetched from the shared asset manager under short names, each with its own playback
 * volume, and plays, pauses or stops them by name or all at once.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;

public class SoundManager {
    private HashMap<String, Sound> sounds = new HashMap<String, Sound>();
    private HashMap<String, Float> volumes = new HashMap<String, Float>();

    /**
     * Reusing a name replaces both its sound and its volume.
     */
    public void loadSoundWithVolume(String name, String filePath, float volume) {
        Sound sound = (Sound) Assets.getManager().get(filePath);
        sounds.put(name, sound);
        volumes.put(name, volume);
    }

    public void loadSound(String name, String filePath) {
        loadSoundWithVolume(name, filePath, 1.0f);
    }

    /**
     * The name must have been loaded first, or the lookup yields null and a NullPointerException
     * is thrown. Returns the instance id from play.
     */
    public long playSound(String name) {
        return sounds.get(name).play(volumes.get(name));
    }

    public void pauseAll() {
        for (Sound sound : sounds.values()) {
			try {
				sound.pause();
			}catch (Exception e){}
        }
    }

    public void stopAll() {
        for (Sound sound : sounds.values()) {
            sound.stop();
        }
    }
}
