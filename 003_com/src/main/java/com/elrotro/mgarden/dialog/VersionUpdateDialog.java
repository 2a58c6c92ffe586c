/*
 * Checks the server for a newer app version and shows a sliding popup that can download and
 * install it. checkVersion sends the request and caches each successful result as JSON. If the
 * request later breaks off, is cancelled or errors, it replays the cached copy through
 * handleVersionResult, which decides whether to build and show a dialog. When the user confirms,
 * startDownload fetches the package. Its callbacks act only on the task currently held in
 * downloadTask, and they post their scene changes to the render thread. Removing the popup from
 * its stage disposes it, so each instance is shown at most once.
 */
package com.elrotro.mgarden.dialog;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.netutils.Downloader;
import com.elrotro.mgarden.video.ConfirmDialogBuilder;
import com.elrotro.mgarden.utils.HashUtils;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.widgets.ActorUtils;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.NativeTextArea;
import com.elrotro.mgarden.utils.widgets.TintButton;
import com.elrotro.mgarden.utils.widgets.Toast2;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * Instances are built only by the static methods. Those methods set canUpdate, forceUpdate, url
 * and the label texts before calling show(), and the click handlers read these fields later.
 */
public class VersionUpdateDialog extends Group implements Disposable {
    private TextureAtlas atlas;
    private GameStage parentStage;
    private DisposableImage mask;
    private DisposableImage background;
    private DisposableImage closeButton;
    private TintButton confirmButton;
    private NativeLabel titleLabel;
    private NativeLabel messageLabel;
    private NativeLabel progressLabel;
    private NativeTextArea contentField;
    /**
     * When false, the popup is informational and the confirm button only closes it.
     */
    private boolean canUpdate;
    /**
     * The running download. Callbacks compare their task against this field, so events from a task
     * that was cancelled or replaced are ignored.
     */
    private Downloader.DownloadTask downloadTask;
    private NativeFont bigFont;
    private NativeFont smallFont;
    private String url;
    /**
     * When true, the close button is hidden, and closing or declining exits the app instead of
     * hiding the popup.
     */
    private boolean forceUpdate;

    /**
     * Children are created and positioned here but not attached. show() adds most of them, and the
     * progress label is attached only once a download starts. All coordinates are relative to the
     * background size.
     */
    private VersionUpdateDialog(GameStage stage) {
        parentStage = stage;
        atlas = (TextureAtlas) Assets.getInstance().load("main/imgs/update.atlas");
        background = new DisposableImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_popup"), 10, 10, 10, 10)));
        setSize(background.getWidth() ,background.getHeight());
        confirmButton = new TintButton("parents/setting/ps_button_sure.png");
        closeButton = new DisposableImage("parents/setting/ps_button_close.png");

        // The confirm button is bottom-centred 57 above the bottom edge; the close button is
        // centred 45 in from the top-right corner.
        confirmButton.setPosition(getWidth() * 0.5f, 57.0f, Align.bottom);
        closeButton.setPosition(getWidth() - 45f, getHeight() - 45f, Align.center);

        bigFont = new NativeFont();
        bigFont.setSize(30);
        smallFont = new NativeFont();
        smallFont.setSize(18);
        titleLabel = new NativeLabel("新版本更新", bigFont, Color.BROWN);
        messageLabel = new NativeLabel("您有新版本可以更新,快去更新吧!", bigFont, Color.BROWN);
        progressLabel = new NativeLabel("", bigFont, Color.FIREBRICK);
        // The size is taken after scaling to 0.8, so the top-aligned placement below uses the
        // label's scaled height.
        messageLabel.setFontScale(0.8f);
        messageLabel.setSize(messageLabel.getPrefWidth(),messageLabel.getPrefHeight());
        // There is no cursor, selection or background drawable, and the field is disabled, so it
        // only displays the release notes.
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(smallFont,Color.BROWN,null,null,null);
        contentField = new NativeTextArea("", style);
        contentField.setDisabled(true);
        contentField.setSize(getWidth() - 106f, getHeight() - 110f);

        // getY() returns the bottom edge. The message's top is therefore 24 below the title's
        // bottom, and the content's top is 30 below the message's bottom.
        titleLabel.setPosition(getWidth() * 0.5f, getHeight() - 44f, Align.top);
        messageLabel.setPosition(getWidth() * 0.5f, titleLabel.getY() - 24f, Align.top);
        // Centred over the confirm button, 10 above its top edge.
        progressLabel.setPosition(confirmButton.getX(Align.center), confirmButton.getY(Align.top) + 10, Align.bottom);
        contentField.setPosition(getWidth() * 0.5f, messageLabel.getY() - 30f, Align.top);

        addListeners();
    }

    /**
     * manual is true for a check the user started; automatic checks stay silent unless an update
     * should be offered. The loading overlay over loadingOverlayTarget goes to the callback's base
     * class.
     */
    public static void checkVersion(final GameStage stage,final boolean manual, Actor loadingOverlayTarget){
        AppAction.execute(new NetClient.NetCallback(ActorUtils.createLoadingOverlay(loadingOverlayTarget)) {

            @Override
            public void success(NetResult r) {
                handleResult((AppAction.AppResult)r);
            }

            // The fresh result is cached before it is handled so that later offline checks can
            // replay it. A failure to cache is only printed and does not block handling.
            public void handleResult(AppAction.AppResult result){
                try{
                    Preferences prefs = PreferenceManager.getLatestVersionPrefs();
                    prefs.putString("version", JSONObject.toJSONString(result));
                    prefs.flush();
                }catch (Exception e){
                    e.printStackTrace();
                }
                handleVersionResult(result, manual, stage);
            }

            // On network problems fall back to the last cached version info
            @Override
            public void failed(Throwable t) {
                try{
                    Preferences prefs = PreferenceManager.getLatestVersionPrefs();
                    // With no cached copy, nothing is shown, not even for a manual check.
                    String data = prefs.getString("version", null);
                    if(data!=null){
                        AppAction.AppResult result = JSONObject.parseObject(data,AppAction.AppResult.class);
                        handleVersionResult(result, manual, stage);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void cancelled() {
                // Same cached fallback as failed, run after the base class's own cancel handling.
                super.cancelled();
                try{
                    Preferences prefs = PreferenceManager.getLatestVersionPrefs();
                    String data = prefs.getString("version", null);
                    if(data!=null){
                        AppAction.AppResult result = JSONObject.parseObject(data,AppAction.AppResult.class);
                        handleVersionResult(result, manual, stage);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void error(NetResult r) {
                // Same cached fallback as failed, run after the base class's own error handling.
                super.error(r);
                try{
                    Preferences prefs = PreferenceManager.getLatestVersionPrefs();
                    String data = prefs.getString("version", null);
                    if(data!=null){
                        AppAction.AppResult result = JSONObject.parseObject(data,AppAction.AppResult.class);
                        handleVersionResult(result, manual, stage);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(NetResult r) {
                // The refusal is not cached: the last good version info stays for offline checks.
                Gdx.app.log("version check", r.getDescription());
                // Only a manual check tells the user. canUpdate stays false, so confirm just
                // closes this popup.
                if(manual){
                    VersionUpdateDialog dialog = new VersionUpdateDialog(stage);
                    dialog.messageLabel.setText(r.getDescription());
                    dialog.contentField.setText("最新版本:"+ LearningRegistry.getInstance().getService().getVersionName());
                    dialog.show();
                }
            }
        });
    }

    /**
     * Example: server version 12 against local version code 11 means an update is available.
     * forceUpdate -1 hides the prompt from automatic checks, 1 makes it mandatory, and any other
     * value shows an optional prompt. So with manual false, 0 shows a closable popup while -1
     * shows nothing.
     */
    public static void handleVersionResult(AppAction.AppResult result,boolean manual, GameStage parentStage){
        if(result.getVersion() > LearningRegistry.getInstance().getService().getVersionCode()){
            if(manual||-1!=result.getForceUpdate()){
                VersionUpdateDialog dialog = new VersionUpdateDialog(parentStage);
                dialog.canUpdate = true;
                dialog.forceUpdate = result.getForceUpdate()==1;
                dialog.messageLabel.setText(dialog.forceUpdate?"必须更新才能继续玩哦":"您有新版本可以更新,快去更新吧!");
                dialog.contentField.setText(result.getContent());
                dialog.url = result.getUrl();
                // A forced update leaves only the confirm button.
                dialog.closeButton.setVisible(!dialog.forceUpdate);
                dialog.show();
            }
        }else{
            if(manual){
                VersionUpdateDialog dialog = new VersionUpdateDialog(parentStage);
                dialog.messageLabel.setText("当前版本已是最新版");
                dialog.contentField.setText(result.getContent());
                dialog.show();

                // Once the app is current, a MGarden.apk left over from an earlier download is
                // deleted on Android. This happens on both the manual path and the silent path.
                if(Gdx.app.getType()== Application.ApplicationType.Android){
                    File dir = new File(LearningRegistry.getInstance().getService().getDownloadDir() + "MGarden.apk");
                    if(dir.exists()){
                        dir.delete();
                    }
                }
            }else{
                if(Gdx.app.getType()== Application.ApplicationType.Android) {
                    File dir = new File(LearningRegistry.getInstance().getService().getDownloadDir() + "MGarden.apk");
                    if(dir.exists()){
                        dir.delete();
                    }
                }
            }
        }
    }

    /**
     * Attached once from the constructor. The confirm handler is later replaced after a finished
     * download.
     */
    private void addListeners() {
        confirmButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Informational popups, such as "already latest" or a server refusal, just close.
                if(!canUpdate){
                    hide();
                }else if(Gdx.app.getType()== Application.ApplicationType.Android ||Gdx.app.getType()== Application.ApplicationType.Desktop){
                    // On Wi-Fi the download starts directly. Otherwise a confirm dialog warns
                    // about mobile data: accepting downloads, and declining exits or hides
                    // depending on forceUpdate.
                    if(LearningRegistry.getInstance().getService().isWifiAvailable()){
                        startDownload();
                    }else{
                        new ConfirmDialogBuilder()
                                .setMessage("当前Wifi不可用,继续下载将消耗流量")
                                .build()
                                .show((GameStage)getStage(), new Runnable() {
                                    @Override
                                    public void run() {
                                        startDownload();
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        if(forceUpdate){
                                            Gdx.app.exit();
                                        }else{
                                            hide();
                                        }
                                    }
                                });
                    }
                }else if(Gdx.app.getType() == Application.ApplicationType.iOS){
                    // iOS downloads nothing here and passes a null file to the platform installer.
                    LearningRegistry.getInstance().getService().installApk(null);
                }else{
                    hide();
                }
            }
        });

        closeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onCloseClick();
            }
        });
    }

    /**
     * Public so that other code can trigger the same close rule as the close button.
     */
    public void onCloseClick(){
        if(forceUpdate){
            Gdx.app.exit();
        }else{
            hide();
        }
    }

    /**
     * Any earlier task is cancelled and forgotten first, so its callbacks fail the downloadTask
     * check. The overlay on the confirm button and the removed close button keep the user from
     * starting a second download or closing the popup mid-download.
     */
    private void startDownload(){
        if(downloadTask!=null){
            downloadTask.cancel();
            downloadTask = null;
        }

        final Actor loadingOverlay = ActorUtils.createLoadingOverlay(confirmButton);
        addActor(loadingOverlay);

        addActor(progressLabel);
        closeButton.remove();

        // The name depends only on the URL's MD5, so the same URL always lands at download dir +
        // Apk/<hash>.apk.
        String apkName = "Apk" + File.separator + HashUtils.md5(url) + ".apk";

        downloadTask = NetClient.download(url, new File(LearningRegistry.getInstance().getService().getDownloadDir() +apkName), new NetClient.DownloadListener2() {
            @Override
            public void onComplete(Downloader.DownloadTask task, File file) {
                // The finished file is moved to a fixed MGarden.apk, the same path
                // handleVersionResult deletes once the app is current. The parent directory is
                // created if needed, and an older copy is removed first so the rename has a free
                // target.
                if(task.equals(downloadTask)){
                    downloadTask = null;
                    final File targetFile = new File(LearningRegistry.getInstance().getService().getDownloadDir() + "MGarden.apk");
                    if(targetFile.getParentFile().exists() || targetFile.getParentFile().mkdirs()){
                        if(targetFile.exists()){
                            targetFile.delete();
                        }
                        if(file.renameTo(targetFile)){
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if(!forceUpdate){
                                        addActor(closeButton);
                                    }
                                    Toast2.showMessage(getStage(), "安装中...");
                                    // Installation starts 0.3 s after the toast, and the overlay
                                    // is removed just before it.
                                    addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingOverlay.remove();
                                            LearningRegistry.getInstance().getService().installApk(targetFile);
                                        }
                                    })));
                                    progressLabel.setVisible(false);
                                    // From now on, tapping confirm reinstalls the downloaded file
                                    // instead of downloading again.
                                    confirmButton.clearListeners();
                                    confirmButton.addListener(new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            Toast2.showMessage(getStage(), "安装中...");
                                            LearningRegistry.getInstance().getService().installApk(targetFile);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onProgress(final Downloader.DownloadTask task, final float p) {
                // p is a fraction. For example, p=0.456 shows 45 %, while anything below 0.01
                // shows text without a number. Each update re-centres the label on the confirm
                // button using its current width.
                if(task.equals(downloadTask)){
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if(p >= 0.01){
                                progressLabel.setText("正在下载 "+ (int)(p*100) + " %");
                                progressLabel.setX(confirmButton.getX() + confirmButton.getWidth()/2 - progressLabel.getWidth()/2);
                            }else{
                                progressLabel.setText("正在下载...");
                                progressLabel.setX(confirmButton.getX() + confirmButton.getWidth()/2 - progressLabel.getWidth()/2);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(Downloader.DownloadTask task) {
                // Removing the overlay lets the user tap confirm again. The close button returns
                // unless the update is forced.
                if(task.equals(downloadTask)){
                    super.onCancelled(task);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            loadingOverlay.remove();
                            Toast2.showMessage(getStage(), "取消更新");
                            if(!forceUpdate){
                                addActor(closeButton);
                            }
                        }
                    });

                }
            }

            @Override
            public void onFailed(Downloader.DownloadTask task, String s) {
                // downloadTask is cleared, and the confirm listener is unchanged, so a tap after
                // the failure toast starts a fresh download.
                if(task.equals(downloadTask)){
                    downloadTask = null;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            loadingOverlay.remove();
                            Toast2.showMessage(getStage(), "下载失败，请重试");
                            if(!forceUpdate){
                                addActor(closeButton);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * show() must come before hide(), which uses the mask. The mask is created once, sized to the
     * whole stage, and starts as Color.CLEAR; fading only its alpha to 0.65 over 0.5 s gives a 65%
     * black veil. The popup starts with its bottom at the stage top and slides to the centre in
     * 0.5 s.
     */
    public void show() {
        ActorUtils.addActors(this, background, titleLabel,messageLabel,contentField, closeButton, confirmButton);
        if(mask==null){
            mask = new DisposableImage(1,1);
            mask.setColor(Color.CLEAR);
            mask.setSize(parentStage.getWidth(), parentStage.getHeight());
        }

        setPosition(parentStage.getWidth() * 0.5f, parentStage.getHeight(), Align.bottom);
        mask.addAction(Actions.alpha(0.65f, 0.5f));
        addAction(Actions.sequence(Actions.moveToAligned(parentStage.getWidth() * 0.5f, parentStage.getHeight() * 0.5f, Align.center, 0.5f, Interpolation.circleOut)));
        parentStage.addPopup(mask, this);
    }

    /**
     * Mirrors show(): the mask fades out and is removed, and the popup slides back above the
     * stage. remove() then triggers setStage(null), which disposes everything.
     */
    private void hide() {
        mask.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.removeActor()));
        addAction(Actions.sequence(Actions.moveToAligned(parentStage.getWidth() * 0.5f, parentStage.getHeight(), Align.bottom, 0.5f, Interpolation.circleIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        })));
    }

    /**
     * Any removal from a stage disposes the fonts and mask, so a hidden instance cannot be shown
     * again; callers build a new one instead.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if(stage==null){
            dispose();
        }
    }

    /**
     * Cancels any running download and releases the mask and fonts. Font disposal errors are
     * swallowed so teardown finishes, and the fields are nulled so a second call skips them.
     */
    @Override
    public void dispose() {
        clear();
        if(downloadTask != null){
            downloadTask.cancel();
            downloadTask = null;
        }
        if(mask!=null){
            mask.dispose();
        }
        try{
            if(bigFont!=null){
                bigFont.dispose();
            }
        }catch (Exception e){}

        try{
            if(smallFont!=null){
                smallFont.dispose();
            }
        }catch (Exception e){}

        mask = null;
        bigFont = null;
        smallFont = null;
    }
}
