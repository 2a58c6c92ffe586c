package com.elrotro.mgarden.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.elrotro.appstore.rz.R;
import com.elrotro.mgarden.utils.platform.AndroidLearningService;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.platform.LearningService;
import com.elrotro.mgarden.utils.platform.LearningTimer;
import com.elrotro.mgarden.widget.AgreementDialog;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * The garden's Android start: the agreement on the first run, the SDKs once it is agreed, the
 * platform service. libGDX's own initialize needs EGL, which is native and missing here: the test
 * runs the start up to it (the libGDX side is tested on the headless backend).
 */
@RunWith(RobolectricTestRunner.class)
public class GardenLauncherTest {

    private static boolean agreed() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("USER_AGREEMENT_STATUS", false);
    }

    /** Creates the launcher; its onCreate ends in libGDX's initialize, which fails without EGL. */
    private static GardenLauncher start() {
        ActivityController<GardenLauncher> controller = Robolectric.buildActivity(GardenLauncher.class);
        try {
            controller.create();
        } catch (LinkageError noEgl) {
            assertTrue(noEgl.getMessage().toLowerCase().contains("egl"));
        }
        return controller.get();
    }

    /** Umeng was started with the manifest's key and channel. */
    private static void verifyUmengStarted(MockedStatic<MobclickAgent> umeng) {
        umeng.verify(() -> MobclickAgent.startWithConfigure(argThat(config ->
                "garden-local".equals(config.mAppkey) && "baiduRz".equals(config.mChannelId))));
    }

    @Test
    public void firstRunAsksForTheAgreementAndAgreeingStartsTheSdks() {
        try (MockedStatic<MobclickAgent> umeng = Mockito.mockStatic(MobclickAgent.class)) {
            start();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AgreementDialog);
            assertTrue(dialog.isShowing());
            umeng.verifyNoInteractions();

            dialog.findViewById(R.id.OkButton).performClick();

            assertTrue(agreed());
            assertFalse(dialog.isShowing());
            verifyUmengStarted(umeng);
        }
    }

    @Test
    public void refusingKeepsTheSdksOffAndOffersTheAgreementAgain() {
        try (MockedStatic<MobclickAgent> umeng = Mockito.mockStatic(MobclickAgent.class)) {
            start();
            ShadowDialog.getLatestDialog().findViewById(R.id.CancelButton).performClick();

            assertFalse(agreed());
            umeng.verifyNoInteractions();
            Dialog refuse = ShadowDialog.getLatestDialog();
            assertTrue(refuse.isShowing());
            assertFalse(refuse instanceof AgreementDialog);
        }
    }

    @Test
    public void laterRunsStartTheSdksAndThePlatformServiceAnswers() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("USER_AGREEMENT_STATUS", true).commit();

        GardenLauncher launcher;
        try (MockedStatic<MobclickAgent> umeng = Mockito.mockStatic(MobclickAgent.class)) {
            launcher = start();
            verifyUmengStarted(umeng);
        }
        assertNull(ShadowDialog.getLatestDialog());
        LearningService service = LearningRegistry.getInstance().getService();
        assertTrue(service instanceof AndroidLearningService);
        assertEquals("baiduRz", service.getChannelName());
        assertTrue(service.getRootPath().endsWith("/"));
        // 256000 free blocks of 4 KB
        ShadowStatFs.registerStats(new java.io.File(service.getRootPath()), 512000, 256000, 256000);
        assertEquals(1000, service.getFreeSpace());

        // a downloaded lesson opens in GameActivity with the extras it reads (Gdx.app as
        // initialize sets it; the user comes from its preferences)
        Gdx.app = launcher;
        service.recordOpen("l00ma013");
        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.elrotro.mgarden.utils.GameActivity", started.getComponent().getClassName());
        assertEquals("l00ma013", started.getStringExtra("classId"));
        assertEquals(service.getRootPath() + "classes/", started.getStringExtra("classPath"));
        // a lesson page's chapter card opens its chapter
        service.recordOpen("l00ma013", 2);
        assertEquals(2, Shadows.shadowOf(launcher).getNextStartedActivity().getIntExtra("pyLevel", -1));
        // the main screen's STORY entry opens the story player with the user and channel
        service.openStories();
        started = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.elrotro.media.ui.StoryActivity", started.getComponent().getClassName());
        assertEquals("baiduRz", started.getStringExtra("channel"));
    }

    /** The video types of the attention broadcasts sent so far. */
    private static List<Integer> attentionVideos() {
        List<Integer> videos = new ArrayList<>();
        for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.elrotro.appstore.rz.video".equals(sent.getAction())) {
                videos.add(sent.getIntExtra("videoType", -1));
            }
        }
        return videos;
    }

    @Test
    public void learningTimeWarningAndEndAskForTheAttentionVideos() {
        GardenLauncher launcher = start();
        LearningTimer timer = LearningTimer.getInstance(launcher);
        timer.setChanged();
        timer.notifyObservers(0); // five minutes left
        List<Integer> warning = attentionVideos();
        timer.setChanged();
        timer.notifyObservers(1); // learning time over
        List<Integer> end = attentionVideos().subList(warning.size(), attentionVideos().size());
        // (launchers of the other tests, never destroyed, still listen to the one timer)
        assertFalse(warning.isEmpty());
        assertTrue(warning.stream().allMatch(type -> type == 0));
        assertFalse(end.isEmpty());
        assertTrue(end.stream().allMatch(type -> type == 1));
    }
}
