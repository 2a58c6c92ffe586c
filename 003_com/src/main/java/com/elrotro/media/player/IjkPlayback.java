package com.elrotro.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.elrotro.media.Track;

import java.io.File;

/**
 * Playback on Android's own MediaPlayer (the ijk player is not served). A downloaded track plays
 * from its file, any other from its url. play() with the current track resumes it.
 */
public class IjkPlayback implements Playback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final Context context;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int state = 0;
    private String mediaId;
    private Callback callback;

    public IjkPlayback(Context context) {
        this.context = context;
    }

    @Override
    public void play(Track track) {
        if (mediaPlayer != null && track.getId() != null && track.getId().equals(mediaId)) {
            if (prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                setState(3);
            }
            return;
        }
        release();
        mediaId = track.getId();
        if (callback != null) {
            callback.setCurrentMediaId(mediaId);
        }
        String path = track.getDownloadSavePath();
        String source = path != null && new File(path).isFile() ? path : track.getUrl();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
            setState(6);
        } catch (Exception e) {
            release();
            setState(7);
            if (callback != null) {
                callback.onError("播放失败");
            }
        }
    }

    @Override
    public void stop(boolean notifyListeners) {
        release();
        state = 1;
        if (notifyListeners && callback != null) {
            callback.onPlaybackStatusChanged(mediaId, state);
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setState(2);
        }
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return state == 3;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getCurrentStreamPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        setState(3);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(1);
        if (callback != null) {
            callback.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        setState(7);
        if (callback != null) {
            callback.onError("播放失败");
        }
        return true;
    }

    private void setState(int state) {
        this.state = state;
        if (callback != null) {
            callback.onPlaybackStatusChanged(mediaId, state);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
