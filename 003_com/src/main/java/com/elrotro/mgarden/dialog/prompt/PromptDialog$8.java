package com.elrotro.mgarden.dialog.prompt;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.utils.ChannelFactory;
import com.elrotro.mgarden.utils.ads.AdManager;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.platform.LearningService;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;

import java.util.HashMap;

class PromptDialog$8 implements LearningService.MapCallback {
    final /* synthetic */ PromptDialog this$0;

    PromptDialog$8(PromptDialog this$0) {
        this.this$0 = this$0;
    }

    /**
     * The reply is handled inside postRunnable, so parsing, preferences and stage changes all run
     * on the render thread.
     */
    public void onResult(HashMap<String, String> hashMap, final String s) {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                // If the dialog has left its stage before the reply, the result is dropped.
                if (PromptDialog$8.this.this$0.getStage() != null) {
                    final UserResult.LoginResult result = JSONObject.parseObject(s, UserResult.LoginResult.class);
                    UserInfo.init(result.getInfo());
                    Preferences prefs = PreferenceManager.getSettingsPrefs();
                    // The login type is set to 3 and flushed at once, so it persists.
                    prefs.putInteger("otherTypeLoginType", 3);
                    prefs.flush();
                    // Rank merging runs on the ad executor, off the render thread.
                    AdManager.executor.execute(new Runnable() {
                        public void run() {
                            LearningRegistry.getInstance().getService().mergeRankLists(result.getCh(), result.getCls());
                        }
                    });
                    // The channel stage is built once and then reused. The first time, the switch
                    // goes to nextStage, which leads on to the new stage.
                    if (AnalyticsTracker.getTracker().channel == null) {
                        AnalyticsTracker.getTracker().channel = ChannelFactory.getChannel(LearningRegistry.getInstance().getService().getChannelName());
                        AnalyticsTracker.getTracker().nextStage.setChannel(AnalyticsTracker.getTracker().channel);
                        // Once the transition ends, the old stage is disposed and loadingStage is
                        // cleared.
                        ScreenTransition.switchScreen((GameStage) PromptDialog$8.this.this$0.getStage(), AnalyticsTracker.getTracker().nextStage, new Runnable() {
                            public void run() {
                                PromptDialog$8.this.this$0.getStage().dispose();
                                PromptDialog$8.this.this$0.loadingStage = null;
                            }
                        });
                        // Returning here stops a second screen switch.
                        return;
                    }
                    ScreenTransition.switchScreen((GameStage) PromptDialog$8.this.this$0.getStage(), AnalyticsTracker.getTracker().channel, new Runnable() {
                        public void run() {
                            PromptDialog$8.this.this$0.getStage().dispose();
                            PromptDialog$8.this.this$0.loadingStage = null;
                        }
                    });
                }
            }
        });
    }
}
