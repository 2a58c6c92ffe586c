package com.elrotro.desktop;

import cn.mirato.utils.BaseSpeech;

import com.badlogic.gdx.Gdx;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Stand-in for a lesson's speech device on the desktop (the Android one records and marks the
 * child's voice). It listens on the default microphone for the answer's duration and tells
 * whether a voice was heard: the result is (heard, percentage of the time with a voice), with the
 * volume reported as it goes. Without a microphone the answer is an error, or (false, 0) when the
 * stage does not handle errors, so the stage goes on. Callbacks run on the render thread.
 */
public class DesktopSpeech extends BaseSpeech {
    private static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);
    /** A 50 ms window counts as voice from this mean amplitude (of 32767) on. */
    private static final int VOICE = 1000;

    @Override
    public void start() {
        final OnResult onResult = getOnResult();
        if (onResult == null) return;
        Thread listen = new Thread(new Runnable() {
            @Override
            public void run() {
                listen(onResult);
            }
        }, "DesktopSpeech");
        listen.setDaemon(true);
        listen.start();
    }

    private void listen(final OnResult onResult) {
        TargetDataLine line;
        try {
            line = AudioSystem.getTargetDataLine(FORMAT);
            line.open(FORMAT);
        } catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!onResult.onError()) onResult.result(false, 0);
                }
            });
            return;
        }
        line.start();
        byte[] window = new byte[(int) FORMAT.getSampleRate() / 20 * 2];
        int windows = Math.max(1, (int) (onResult.getDuration() * 20)), voiced = 0;
        for (int i = 0; i < windows; i++) {
            int n = line.read(window, 0, window.length);
            long sum = 0;
            for (int j = 0; j + 1 < n; j += 2) sum += Math.abs((short) ((window[j] & 0xff) | (window[j + 1] << 8)));
            final int mean = n < 2 ? 0 : (int) (sum / (n / 2));
            if (mean >= VOICE) voiced++;
            post(new Runnable() {
                @Override
                public void run() {
                    onResult.onVolumeChanged(mean * 100 / 32768);
                }
            });
        }
        line.close();
        final int score = voiced * 100 / windows;
        post(new Runnable() {
            @Override
            public void run() {
                onResult.result(score > 0, score);
            }
        });
    }

    private static void post(Runnable run) {
        if (Gdx.app != null) Gdx.app.postRunnable(run);
    }
}
