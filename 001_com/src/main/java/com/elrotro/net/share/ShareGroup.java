/*
 * Shows a tappable share panel with a close image on top. A tap on the panel posts the user's uid
 * and class id to the share endpoint. The JSON reply is parsed off the render thread, then turned
 * into share parameters on the render thread. The reply's shareType (0 to 3) picks which parameter
 * set is built. The finished map is then handed, through reflection, to a showShareDialog(HashMap,
 * Runnable, Runnable) method declared on the running application class, together with a callback
 * that logs and one that reports failure. Both images share one click listener that tells them
 * apart by the listener actor.
 */
package com.elrotro.net.share;

import cn.mirato.utils.Base;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.net.IPUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享UI
 */
public class ShareGroup extends BaseGroup {

    /**
     * Panel image. Its 300x300 size also sets the group's size, and tapping it starts the share
     * request.
     */
    private BaseImage bg;
    private BaseImage close;

    /**
     * Interface path that IPUtil.getInterfaceUrl turns into the full request URL in requestShare.
     */
    private final String INTERFACE_NAME = "myt_activity/activityAction_shareActivity.do";

    /**
     * Share type codes stored under the shareType key of the map passed to showShareDialog.
     * shareSuccess only uses the image, webpage and text codes.
     */
    public final int SHARE_TEXT 			= 1;
    public final int SHARE_IMAGE 			= 2;
    public final int SHARE_WEBPAGE 			= 4;
    public final int SHARE_MUSIC 			= 5;
    public final int SHARE_VIDEO 			= 6;
    public final int SHARE_APPS 			= 7;
    public final int SHARE_FILE 			= 8;
    public final int SHARE_EMOJI 			= 9;
    public final int SHARE_ZHIFUBAO 		= 10;
    public final int SHARE_WXMINIPROGRAM 	= 11;


    /**
     * Key names for the share parameter map. shareSuccess fills only shareType, title, text,
     * imagePath, imageUrl and url, plus a literal orderId key.
     */
    private final String TEXT = "text";
    private final String IMAGE_PATH = "imagePath";
   private final String FILE_PATH = "filePath";
    private final String TITLE = "title";
    private final String NOTEBOOK = "notebook";
    private final String STACK = "stack";
    private final String TAGS = "tags";
    private final String IS_PUBLIC = "isPublic";
    private final String IS_FRIEND = "isFriend";
    private final String IS_FAMILY = "isFamily";
    private final String SAFETY_LEVEL = "safetyLevel";
    private final String CONTENT_TYPE = "contentType";
    private final String HIDDEN = "hidden";
    private final String VENUE_NAME = "venueName";
    private final String VENUE_DESCRIPTION = "venueDescription";
    private final String LATITUDE = "latitude";
    private final String LONGITUDE = "longitude";
    private final String IMAGE_URL = "imageUrl";
    private final String COMMENT = "comment";
    private final String TITLE_URL = "titleUrl";
    private final String URL = "url";
    private final String ADDRESS = "address";
    private final String SITE = "site";
    private final String SITE_URL = "siteUrl";

    private final String GROPU_ID = "groupID";
    private final String EXT_INFO = "extInfo";
    private final String SHARE_TYPE = "shareType";

    private final String MUSIC_URL = "musicUrl";
    private final String IMAGE_DATA = "imageData";

    private final String AUTHOR = "author";
    private final String SCENCE = "scene";

    private final String CUSTOM_FLAG = "customFlag";

    private final String EXECUTE_URL = "executeUrl";
    private final String INSTALL_URL = "installUrl";

    private final String IS_SHARE_TENCENT_WEIBO = "isShareTencentWeibo";

    private final String IMAGE_ARRAY = "imageArray";

    /**
     * Incremented after each tap on the panel.
     */
    private int count = 1;

    /**
     * init must run first, because initListener attaches to the bg and close images that init
     * creates.
     */
    public ShareGroup() {
        init();
        initListener();
    }

    private void init() {
        bg = new BaseImage(300,300);
        setSize(bg.getWidth(), bg.getHeight());
        // Scaling or rotating the group pivots around its middle.
        setOrigin(Align.center);

        close = new BaseImage("common/ad/ad_close.png");
        // Passes the group's top-right corner (width, height) as the point, with centre alignment.
        Base.setPosInt(close, getWidth(), getHeight(), Align.center);
        addActors(bg, close);
    }

    private void initListener() {
        // One listener serves both images. getListenerActor returns the actor the listener is
        // attached to, not the child that was hit, which is how the two are told apart.
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                if (actor == bg) {
                    // Each tap sends its own request. Nothing stops a second tap while an earlier
                    // request is still in flight.
                    requestShare(BaseGame.EVENT.getUid(), null, BaseGame.EVENT.getClassId());
                    count++;
                } else if (actor == close) {
                }
            }
        };
        bg.addListener(listener);
        close.addListener(listener);
    }

    /**
     * 请求分享
     */
    private void requestShare(String Uid, String Token, String activityId) {
        // POST with a 5000 ms timeout. Uid and activityId are sent form-encoded in the body by
        // HttpParametersUtils.
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        req.setTimeOut(5000);
        req.setUrl(IPUtil.getInterfaceUrl(INTERFACE_NAME));
        Map<String, String> data = new HashMap<>();
        Gdx.app.log("share", "Uid:" + Uid);
        data.put("Uid", Uid);
        Gdx.app.log("share", "activityId:" + activityId);
        data.put("activityId", activityId);
        req.setContent(HttpParametersUtils.convertHttpParameters(data));
        Gdx.net.sendHttpRequest(req, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // libGDX runs this callback off the render thread. The reply is parsed here with
                // fastjson, which maps fields by name onto ShareBean. shareSuccess, which opens
                // the dialog, is posted back to the render thread with postRunnable.
                String result = httpResponse.getResultAsString();
                Gdx.app.log("share", result);
                final ShareBean bean = JSON.parseObject(result, ShareBean.class);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        shareSuccess(bean);
                    }
                });
            }

            @Override
            public void failed(Throwable t) {
                // Network errors and timeouts end here and are only logged through shareFailed.
                // Nothing is retried.
                shareFailed();
            }

            @Override
            public void cancelled() {
                Gdx.app.log("share", "cancelled");
            }
        });
    }

    /**
     * 分享成功
     */
    private void shareSuccess(ShareBean bean) {
        // orderId from the reply is put first, so it is in the map for every share type.
        final HashMap<String, Object> shareParamsM = new HashMap<String, Object>();
        shareParamsM.put("orderId", bean.getOrderId());
        // The string is parsed with Integer.valueOf, so a null or non-numeric value throws
        // NumberFormatException. A number outside 0..3 matches no case, and the map holds only
        // orderId. Example: "1" builds a webpage share with text, title, image URL and page URL.
        switch (Integer.valueOf(bean.getShareType())) {
            case 0: {
                shareParamsM.put(SHARE_TYPE, SHARE_IMAGE);
                shareParamsM.put(TITLE, "title,title");
                shareParamsM.put(TEXT, "text,text");
                // Absolute asset directory from BaseGame.EVENT joined to the relative asset path.
                shareParamsM.put(IMAGE_PATH, BaseGame.EVENT.getAbsPath() + "common/ad/ad_default.png");
                break;
            }
            case 1: {
                shareParamsM.put(SHARE_TYPE, SHARE_WEBPAGE);
                shareParamsM.put(TEXT, "text,text");
                shareParamsM.put(TITLE, "title,title");
                shareParamsM.put(IMAGE_URL, "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/logo_white_fe6da1ec.png");
                shareParamsM.put(URL, "https://www.baidu.com/");
                break;

            }
            case 2: {
                shareParamsM.put(SHARE_TYPE, SHARE_IMAGE);
                shareParamsM.put(TITLE, "title,title");
                shareParamsM.put(TEXT, "text,text");
                shareParamsM.put(IMAGE_URL, "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/logo_white_fe6da1ec.png");
                break;
            }
            case 3: {
                shareParamsM.put(SHARE_TYPE, SHARE_TEXT);
                shareParamsM.put(TITLE, "title,title");
                shareParamsM.put(TEXT, "text,text");
                break;
            }
        }
        // The runtime class of Gdx.app is what gets searched for showShareDialog below.
        Class clz = Gdx.app.getClass();
        try {
            // Loads the launcher class by name and calls its static no-argument get method,
            // discarding the result. Each missing piece only prints a stack trace, so the flow
            // still reaches the dialog lookup when the class is absent.
            Class iosMoe = Class.forName("com.elrotro.mgarden.IOSMoeLauncher");
            try {
                Method getInstance = iosMoe.getDeclaredMethod("get");
                try {
                    getInstance.invoke(iosMoe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // getDeclaredMethod finds only methods declared on that exact class, not inherited
            // ones. The parameter types must be exactly HashMap, Runnable, Runnable. If the method
            // is absent, the NoSuchMethodException branch logs and the share ends there.
            Method showShareDialog = clz.getDeclaredMethod("showShareDialog", HashMap.class, Runnable.class, Runnable.class);
            try {
                // Gdx.app is the receiver. The first Runnable only logs success; the second is the
                // failure callback wired to shareFailed.
                showShareDialog.invoke(Gdx.app, shareParamsM, new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.log("share", "ok");
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        shareFailed();
                    }
                });
            } catch (IllegalAccessException e) {
                Gdx.app.log("share", "IllegalAccessException");
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Gdx.app.log("share", "InvocationTargetException");
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            Gdx.app.log("share", "NoSuchMethodException");
            e.printStackTrace();
        }
    }

    /**
     * 分享失败
     */
    private void shareFailed() {
        // Only logs. It is reached both from a network failure and from the dialog's failure
        // callback.
        Gdx.app.log("share", "failed");
    }
}
