/*
 * Drives the now-playing screen for the player's current track. It inflates and binds its views
 * once, then repaints them from two sources: Playback.Callback events from MTPlayerManager (state,
 * position, track change) and Observer notifications from StoryContentProviderMapper (which track
 * ids are downloaded). Taps on the controls go to MTPlayerManager, the play-mode toggle is saved
 * in the "settings" preferences and sent to RemotePlaybackService through startService, and the
 * download area starts or cancels an MTDownloadManager download. The player callback is added in
 * onCreateView and the mapper observer in onViewCreated, and onDestroyView removes both.
 */
package com.elrotro.media.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.media.R;
import com.elrotro.media.Track;
import com.elrotro.media.network.Download;
import com.elrotro.media.network.MTDownloadManager;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;
import com.elrotro.media.player.RemotePlaybackService;
import com.elrotro.media.utils.StoryContentProviderMapper;
import com.elrotro.media.utils.TextUtils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class StoryPlayFragment extends Fragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Playback.Callback, Observer {
    /**
     * Kept across view recreation, so inflation, view lookup and listener wiring happen only on
     * the first onCreateView and later calls return the same hierarchy.
     */
    View mContentView;
    /**
     * 标题
     */
    TextView titleTextView;
    /**
     * 子标题
     */
    TextView subtitleTextView;
    /**
     * 控制播放/暂停
     */
    ImageButton controlButton;
    /**
     * 下一首
     */
    ImageButton nextButton;
    /**
     * 前一首
     */
    ImageButton previousButton;
    /**
     * 播放模式, 随机, 循环
     */
    ImageButton playModeButton;
    /**
     * 下载
     */
    ImageButton downloadButton;
    /**
     * 当前播放进度
     */
    TextView audioPlayPositionTextView;
    /**
     * 当前音频长度
     */
    TextView audioDurationTextView;
    /**
     * 进度条
     */
    SeekBar audioSeekBar;
    /**
     * 正在加载
     */
    ProgressBar mProgressBar;
    /**
     * 封面显示
     */
    SimpleDraweeView storyIcon;

    /**
     * Wraps the download button and its label; a Download bound to it updates it with progress,
     * and this fragment sets status 8 when the track id is in the downloaded map and 1 when it is
     * neither downloaded nor downloading.
     */
    DownloadView downloadView;

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while set, updatePosition leaves the
     * seek bar alone so player ticks do not move the thumb under the user's finger.
     */
    boolean isTracking;

    public StoryPlayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_story_play, container, false);
            titleTextView = (TextView) mContentView.findViewById(R.id.titleTextView);
            subtitleTextView = (TextView) mContentView.findViewById(R.id.subtitleTextView);
            controlButton = (ImageButton) mContentView.findViewById(R.id.controlButton);
            previousButton = (ImageButton) mContentView.findViewById(R.id.previousButton);
            nextButton = (ImageButton) mContentView.findViewById(R.id.nextButton);
            audioPlayPositionTextView = (TextView) mContentView.findViewById(R.id.audioPlayPositionTextView);
            audioDurationTextView = (TextView) mContentView.findViewById(R.id.audioDurationTextView);
            audioSeekBar = (SeekBar) mContentView.findViewById(R.id.audioSeekBar);
            downloadButton = (ImageButton) mContentView.findViewById(R.id.downloadButton);
            playModeButton = (ImageButton) mContentView.findViewById(R.id.playModeButton);
            audioSeekBar.setOnSeekBarChangeListener(this);
            mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);
            controlButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
            playModeButton.setOnClickListener(this);
            mContentView.findViewById(R.id.downloadLayout).setOnClickListener(this);
            downloadView = new DownloadView(downloadButton,
                    (TextView) mContentView.findViewById(R.id.downloadTextView));
            // Reads the saved mode (default 2) and sends it to the service on first inflation so
            // the service and the button icon agree; any value other than 4 is sent as 2, e.g. a
            // stored 3 yields 2 and the loop icon.
            SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
            Intent intent = new Intent(getActivity().getApplicationContext(), RemotePlaybackService.class);
            if (4 == sharedPreferences.getInt("playMode", 2)) {
                intent.putExtra("EXTRA_PLAY_MODEL_VALUE", 4);
                playModeButton.setImageResource(R.drawable.ic_random_play);
            } else {
                intent.putExtra("EXTRA_PLAY_MODEL_VALUE", 2);
                playModeButton.setImageResource(R.drawable.ic_loop_playback);
            }
            intent.putExtra("EXTRA_CMD_NAME", "playMode");
            storyIcon = (SimpleDraweeView) mContentView.findViewById(R.id.storyIcon);
            getActivity().getApplicationContext().startService(intent);
        }
        // Outside the inflation guard so every view creation registers again, matching the
        // removeCallbacks in onDestroyView.
        MTPlayerManager.getInstance(getActivity().getApplicationContext()).addCallbacks(this);
        return mContentView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Paints the current track at once instead of waiting for the first player callback.
        updatePlaybackInterface(MTPlayerManager.getInstance(getActivity().getApplicationContext()).getCurTack());
        StoryContentProviderMapper.getInstance(getActivity().getApplication()).addObserver(this);
    }

    /**
     * Download state is checked in order: present in the mapper's downloaded map gives status 8,
     * else an active download is bound to the view, else status 1. A null track only stops the
     * cover rotation and leaves the texts unchanged.
     */
    void updatePlaybackInterface(Track track) {
        if (track != null) {
            storyIcon.setImageURI(track.getClass_cover());
            downloadView.setTag(track.getId());
            if (StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).getDownloadStoryM().containsKey(track.getId())) {
                downloadView.notifyStatus(8);
            } else {
                MTDownloadManager mtDownloadManager = MTDownloadManager.getInstance(getActivity().getApplicationContext());
                if (mtDownloadManager.isDownloading(track.getId())) {
                    // Attaching the running download to this view keeps its progress flowing to
                    // the button after the view is recreated or the track changes.
                    mtDownloadManager.find(track.getId()).bindView(downloadView);
                } else {
                    downloadView.notifyStatus(1);
                }
            }
            titleTextView.setText(track.getName());
            subtitleTextView.setText(track.getDescription());
            if (MTPlayerManager.getInstance(getActivity().getApplicationContext()).isPlaying()) {
                // Spins the cover about its own centre, one full turn per 3000 ms at constant
                // speed, repeating until cancelAnimation.
                RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                rotateAnimation.setDuration(3000);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                storyIcon.startAnimation(rotateAnimation);
                controlButton.setImageResource(R.drawable.ic_pause);
            } else {
                controlButton.setImageResource(R.drawable.ic_play);
                cancelAnimation();
            }
        } else {
            cancelAnimation();
        }
    }

    void cancelAnimation() {
        // Safe before the views are bound and when no animation is running.
        if (storyIcon != null) if (storyIcon.getAnimation() != null) {
            storyIcon.getAnimation().cancel();
        }
    }


    @Override public void onDestroyView() {
        super.onDestroyView();
        // Unregisters here because the view is gone; leaving the callbacks would keep repainting
        // detached views.
        MTPlayerManager.getInstance(getActivity().getApplicationContext()).removeCallbacks(this);
        StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).deleteObserver(this);
    }

    @Override public void onCompletion() {
    }

    /**
     * Repaints from the current track first, then overrides the control icon from state: 6 shows
     * the loading spinner with the pause icon, 3 hides the spinner with the pause icon, any other
     * state hides the spinner and shows play.
     */
    @Override public void onPlaybackStatusChanged(String action, int state) {
        updatePlaybackInterface(MTPlayerManager.getInstance(getActivity().getApplicationContext()).getCurTack());
        if (6 == state) {
            mProgressBar.setVisibility(View.VISIBLE);
            controlButton.setImageResource(R.drawable.ic_pause);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            if (state == 3) {
                controlButton.setImageResource(R.drawable.ic_pause);
            } else {
                controlButton.setImageResource(R.drawable.ic_play);
            }
        }
    }

    @Override public void onError(String error) {
        Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
    }

    @Override public void setCurrentMediaId(String mediaId) {
        updatePlaybackInterface(MTPlayerManager.getInstance(getActivity().getApplicationContext()).getCurTack());
    }

    /**
     * Duration becomes the seek bar maximum so progress shares its units; e.g. 30000 of 120000
     * puts the thumb at a quarter. The same values go through TextUtils.convertTimeMillis for the
     * two labels, and the null checks let this run before the views are bound.
     */
    @Override public void updatePosition(int currentPosition, int duration) {
        if (audioSeekBar != null) {
            if (!isTracking) {
                audioSeekBar.setMax(duration);
                audioSeekBar.setProgress(currentPosition);
            }
        }
        if (audioPlayPositionTextView != null) {
            audioPlayPositionTextView.setText(TextUtils.convertTimeMillis(currentPosition));
        }
        if (audioDurationTextView != null) {
            audioDurationTextView.setText(TextUtils.convertTimeMillis(duration));
        }
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.controlButton) {
            // Play/pause does nothing when the player has no current track.
            if (MTPlayerManager.getInstance(getActivity().getApplicationContext()).getCurTack() != null) {

                if (MTPlayerManager.getInstance(getActivity().getApplicationContext()).isPlaying()) {
                    MTPlayerManager.getInstance(getActivity().getApplicationContext()).pause();
                } else {
                    MTPlayerManager.getInstance(getActivity().getApplicationContext()).play();

                }
            }
        } else if (v.getId() == R.id.nextButton) {
            MTPlayerManager.getInstance(getActivity().getApplicationContext()).playNext();
        } else if (v.getId() == R.id.previousButton) {
            MTPlayerManager.getInstance(getActivity().getApplicationContext()).playPre();
        } else if (v.getId() == R.id.playModeButton) {
            SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
            Intent intent = new Intent(getActivity().getApplicationContext(), RemotePlaybackService.class);
            // Toggles between the two modes: a stored 2, or no stored value, becomes 4 with the
            // random icon, anything else becomes 2 with the loop icon. commit writes
            // synchronously, so the preference is saved before the service is told.
            if (2 == sharedPreferences.getInt("playMode", 2)) {
                intent.putExtra("EXTRA_PLAY_MODEL_VALUE", 4);
                sharedPreferences.edit().putInt("playMode", 4).commit();
                playModeButton.setImageResource(R.drawable.ic_random_play);
            } else {
                sharedPreferences.edit().putInt("playMode", 2).commit();
                intent.putExtra("EXTRA_PLAY_MODEL_VALUE", 2);
                playModeButton.setImageResource(R.drawable.ic_loop_playback);
            }
            intent.putExtra("EXTRA_CMD_NAME", "playMode");
            getActivity().getApplicationContext().startService(intent);
        } else if (v.getId() == R.id.downloadLayout) {
            // Already downloaded tracks only show the "已下载" toast; a track being downloaded is
            // cancelled by its id; otherwise a new Download tagged with the track id is queued.
            Track track = MTPlayerManager.getInstance(getActivity().getApplicationContext()).getCurTack();
            if (track != null) {
                if (!StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).getDownloadStoryM().containsKey(track.getId())) {
                    MTDownloadManager mtDownloadManager = MTDownloadManager.getInstance(getActivity().getApplicationContext());
                    if (mtDownloadManager.isDownloading(track.getId())) {
                        mtDownloadManager.cancelByTag(track.getId());
                    } else {
                        Download download = new Download();
                        download.setTrack(track);
                        download.setTag(track.getId());
                        download.setUrl(track.getUrl());
                        // The download is queued first and then bound, so the button reflects the
                        // queued download.
                        mtDownloadManager.putDownload(download);
                        download.bindView(downloadView);
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "已下载", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        // Progress is in the units of the duration last passed to updatePosition, so it goes to
        // seekTo unchanged.
        MTPlayerManager.getInstance(getActivity().getApplication()).seekTo(seekBar.getProgress());
    }

    @Override public void update(Observable observable, Object data) {
        // Reacts only to the mapper's reload notifications, which carry its map, and recomputes
        // just the download status of the current track with the same precedence as
        // updatePlaybackInterface, leaving texts and animation alone.
        if (observable instanceof StoryContentProviderMapper && data != null && data instanceof HashMap) {
            Track track = MTPlayerManager.getInstance(getActivity().getApplicationContext()).getCurTack();
            if (track != null) {
                if (StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).getDownloadStoryM().containsKey(track.getId())) {
                    downloadView.notifyStatus(8);
                } else {
                    MTDownloadManager mtDownloadManager = MTDownloadManager.getInstance(getActivity().getApplicationContext());
                    if (mtDownloadManager.isDownloading(track.getId())) {
                        mtDownloadManager.find(track.getId()).bindView(downloadView);
                    } else {
                        downloadView.notifyStatus(1);
                    }
                }
            }
        }

    }
}
