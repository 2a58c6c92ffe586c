package com.elrotro.mgarden.app;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.elrotro.mgarden.utils.AppInitUtils;
import com.elrotro.mgarden.utils.AvatarPicker;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.elrotro.mgarden.utils.platform.AndroidLearningService;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.platform.LearningTimer;
import com.elrotro.mgarden.widget.AgreementDialog;

import java.util.Observable;
import java.util.Observer;

/**
 * The garden's Android start: registers the Android platform service and runs the libGDX listener
 * AnalyticsTracker on this Activity. Until the user agreement is accepted (first run) it shows on
 * top of the garden and the third-party SDKs wait; AgreementDialog starts them on agreeing, and
 * later runs start them at once. libGDX must be initialized in onCreate (its onResume needs it),
 * so the dialog covers the garden rather than delaying it. The avatar's camera (permission, photo,
 * crop, upload) runs through an AvatarPicker, which gets this Activity's results.
 */
public class GardenLauncher extends AndroidApplication {
    private final AvatarPicker avatarPicker = new AvatarPicker(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LearningRegistry.init(new AndroidLearningService(this));
        if (PrefsUtils.getBoolean(this, "USER_AGREEMENT_STATUS", false)) {
            AppInitUtils.init(getApplication());
        } else {
            new AgreementDialog(this, null).show();
        }
        // The learning timer's warning (0) and end (1) play the attention videos: GameActivity
        // receives this broadcast.
        LearningTimer.getInstance(this).addObserver(attentionVideos);
        initialize(new AnalyticsTracker(), new AndroidApplicationConfiguration());
    }

    private final Observer attentionVideos = new Observer() {
        @Override
        public void update(Observable timer, Object videoType) {
            sendBroadcast(new Intent("com.elrotro.appstore.rz.video").setPackage(getPackageName())
                    .putExtra("videoType", (Integer) videoType));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        avatarPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        avatarPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        LearningTimer.getInstance(this).deleteObserver(attentionVideos);
        super.onDestroy();
    }
}
