package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

/**
 * Full-screen video over the lesson (the learning timer's attention and time-out videos); closes
 * when the video ends or cannot be played.
 */
public class VideoDialog extends Dialog implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final VideoView videoView;

    public VideoDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        videoView = new VideoView(context);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        setContentView(videoView);
        setCancelable(false);
    }

    public void play(Uri uri) {
        show();
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        dismiss();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        dismiss();
        return true;
    }
}
