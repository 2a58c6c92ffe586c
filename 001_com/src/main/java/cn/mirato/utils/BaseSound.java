/*
 * Maps names to libGDX Sound objects taken from the shared Resource cache, each with its own
 * volume scale and a lock time that throttles repeated non-looping plays. Every added Sound is
 * also kept in a static list shared by all instances. Instance dispose therefore only forgets the
 * names, while disposeAll, called from BaseScreen.hide, releases the sounds themselves.
 */
package cn.mirato.utils;

import com.badlogic.gdx.audio.Sound;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BaseSound {
    private static List<Sound> soundList;
    private float volume;
    private HashMap<String, Sound> sounds = new HashMap<>();
    private HashMap<String, Float> volumes = new HashMap<>();
    private HashMap<String, Float> lockTime = new HashMap<>();
    private HashMap<String, Long> lastPlayTime = new HashMap<>();

    public BaseSound(float volume) {
        this.volume = volume;
    }

    /**
     * Registers this instance with the stage and uses full volume.
     */
    public BaseSound(BaseStage stage) {
        volume = 1f;
        stage.setSounds(this);
    }

    public BaseSound(BaseStage stage, float volume) {
        this.volume = volume;
        stage.setSounds(this);
    }

    public void add(String name, String path, float volume) {
        add(name, path, volume, 0);
    }

    public void add(String name, String path) {
        add(name, path, 1, 0);
    }

    /**
     * lockTime is in seconds. Adding the same name again replaces the map entries, but the static
     * list keeps both references.
     */
    public void add(String name, String path, float volume, float lockTime) {
        Sound sound = (Sound) Resource.getResource().get(path);
        if (soundList == null) {
            soundList = new ArrayList<Sound>();
        }
        soundList.add(sound);
        sounds.put(name, sound);
        volumes.put(name, volume);
        this.lockTime.put(name, lockTime);
    }

    public Sound getSound(String name) {
        return sounds.get(name);
    }

    /**
     * The name must have been added first, or the lookup fails. The played volume is the per-name
     * volume times the instance volume, for example 0.8 times 0.5 gives 0.4. Looping plays ignore
     * the lock time and do not update the last play time.
     */
    public long play(String name, boolean loop) {
        if (loop) {
            return getSound(name).loop(volumes.get(name) * volume);
        }

        // non-looping plays are throttled by the sound's lock time
        if (lastPlayTime.containsKey(name)) {
            // With a lock time of 0.5 s, a call 300 ms after the last accepted play returns -1
            // without sound, while one 600 ms after plays and restarts the window; with 0, the
            // elapsed time must still exceed 0 ms.
            long l = System.currentTimeMillis() - lastPlayTime.get(name);
            if (l > lockTime.get(name) * 1000) {
                lastPlayTime.put(name, System.currentTimeMillis());
                return getSound(name).play(volumes.get(name) * volume);
            } else {
                return -1;
            }
        } else {
            lastPlayTime.put(name, System.currentTimeMillis());
            return getSound(name).play(volumes.get(name) * volume);
        }
    }

    public Runnable run(final String name, final boolean loop) {
        return new Runnable() {
            @Override
            public void run() {
                play(name, loop);
            }
        };
    }

    public void resume(String name, long id) {
        getSound(name).resume(id);
    }

    public void pause(String name, long id) {
        getSound(name).pause(id);
    }

    public void pause(String name) {
        getSound(name).pause();
    }

    public void stop(String name) {
        getSound(name).stop();
    }

    public void stop() {
        for (Sound sound : sounds.values()) {
            if (sound != null) {
                sound.stop();
            }
        }
    }

    public void dispose() {
        sounds.clear();
        volumes.clear();
        lockTime.clear();
        lastPlayTime.clear();
    }

    public static void disposeAll() {
        if (soundList != null) {
            for (int i = 0; i < soundList.size(); i++) {
                if (soundList.get(i) != null) {
                    soundList.get(i).dispose();
                }
            }
            soundList.clear();
            soundList = null;
        }
    }

    public float getVolume() {
        return volume;
    }

    public Collection<Sound> getSounds() {
        return sounds.values();
    }
}
