package com.elrotro.media.player;

import com.elrotro.media.Track;

/**
 * A player of one track at a time. States as in PlaybackStateCompat: 0 none, 1 stopped,
 * 2 paused, 3 playing, 6 buffering, 7 error.
 */
public interface Playback {
    void play(Track track);

    void stop(boolean notifyListeners);

    void pause();

    void seekTo(int position);

    boolean isPlaying();

    int getState();

    int getCurrentStreamPosition();

    int getDuration();

    void setCallback(Callback callback);

    interface Callback {
        void onCompletion();

        void onPlaybackStatusChanged(String mediaId, int state);

        void onError(String error);

        void setCurrentMediaId(String mediaId);

        void updatePosition(int position, int duration);
    }
}
