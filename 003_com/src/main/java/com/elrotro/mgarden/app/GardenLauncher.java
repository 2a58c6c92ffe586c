package com.elrotro.mgarden.app;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.elrotro.mgarden.utils.AppInitUtils;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.elrotro.mgarden.utils.platform.AndroidLearningService;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.widget.AgreementDialog;

/**
 * The garden's Android start: registers the Android platform service and runs the libGDX listener
 * AnalyticsTracker on this Activity. Until the user agreement is accepted (first run) it shows on
 * top of the garden and the third-party SDKs wait; AgreementDialog starts them on agreeing, and
 * later runs start them at once. libGDX must be initialized in onCreate (its onResume needs it),
 * so the dialog covers the garden rather than delaying it.
 */
public class GardenLauncher extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LearningRegistry.init(new AndroidLearningService(this));
        if (PrefsUtils.getBoolean2(this, "USER_AGREEMENT_STATUS", false)) {
            AppInitUtils.init(getApplication());
        } else {
            new AgreementDialog(this, null).show();
        }
        initialize(new AnalyticsTracker(), new AndroidApplicationConfiguration());
    }
}
