/*
 * A scene2d overlay that sits on a video thumbnail, works out from payment, unlock progress and
 * the local file which DownloadState applies, and shows a matching status label or hides itself.
 * The owning screen calls bind for each thumbnail actor; bind sets the state at once and posts the
 * label and visibility changes to the render thread. A click listener then acts on the state: it
 * opens the file, plays a voice prompt, shows a purchase dialog, or starts or cancels a download.
 * Downloads go to a "temp" folder beside the target and are renamed into place when done. Each
 * callback compares the video id captured at start with the current one, so a rebound actor
 * ignores stale events.
 */
package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.netutils.Downloader;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.dialog.ConfirmDialog;
import com.elrotro.mgarden.video.ConfirmDialogBuilder;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.widgets.ActorUtils;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;

import java.io.File;
import java.util.List;
import java.util.Map;

public class VideoDownloadActor extends Group implements Disposable {
    /**
     * 下载状态
     */
    public enum DownloadState {
        /**
         * NOT_CAN_DOWNLOAD means there is no URL, and UNBUY means not paid. The BUY_ states
         * combine paid with downloaded or not, unlocked or not, and whether the local copy is
         * current. BUY_DOWNLOAD_LOCK is assigned only in the download-complete callback, never by
         * bind.
         */
        NOT_CAN_DOWNLOAD, BUY_DOWNLOAD_UNLOCK_LATEST, BUY_UNDOWNLOAD_UNLOCK, BUY_UNDOWNLOAD_LOCK, BUY_DOWNLOAD_LOCK, UNBUY, BUY_DOWNLOAD_UNLOCK_NOLATEST
    }

    /**
     * Copied from the screen once at construction. bind uses it to pick the unlock rule and to
     * match completed-class ids, and startDownloadTask captures it for the completion update.
     */
    private ClassManager.ClassCode category;
    /**
     * Written by bind and by the download callbacks, and read by the click listener to choose what
     * a tap does.
     */
    DownloadState state;
    private ClassResult.VideoInfo videoInfo;
    /**
     * Non-null while a download is running, so a second tap on an unlocked video cancels instead
     * of starting another download.
     */
    private Downloader.DownloadTask downloadTask;
    /**
     * Final path of the video. Partial downloads go to temp/<same name> under its parent folder
     * instead.
     */
    File localFile;
    private String videoId;

    private DisposableImage background;
    private Label statusLabel;
    private Actor loadingIndicator;

    public VideoDownloadActor(final VideoCourseScreen screen) {
        category = screen.category;
        TextureAtlas atlas = (TextureAtlas) Assets.getInstance().get("classes/videos/video.atlas");
        background = new DisposableImage(atlas, "video_default");
        background.setColor(new Color(0f, 0f, 0f, 0.65f));
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = (BitmapFont) Assets.getInstance().get("classes/videos/bitmapfont.fnt");
        // setText is overridden so the label is re-centred horizontally after every text change,
        // because its preferred width depends on the text. It stays at 28% of the group's height.
        statusLabel = new Label("获取视频信息", labelStyle) {
            @Override
            public void setText(CharSequence newText) {
                super.setText(newText);
                statusLabel.setPosition((VideoDownloadActor.this.getWidth() - getPrefWidth()) / 2f, VideoDownloadActor.this.getHeight() * 0.28f);
            }
        };
        // Built once and added only while a download runs; bind and every download callback remove
        // it again.
        loadingIndicator = ActorUtils.createLoadingOverlay(statusLabel);

        addActor(background);
        addActor(statusLabel);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switch (state) {
                    case BUY_DOWNLOAD_UNLOCK_LATEST:
                        // The local copy exists and is current, so it is handed to the platform
                        // opener by absolute path.
                        AnalyticsTracker.getInstance().fileOpener.openFile(localFile.getAbsolutePath());
                        break;
                    case NOT_CAN_DOWNLOAD:
                        // 还不能下载视频
                        if (!screen.getVoiceQueue().contains(screen.voiceMusic, true)) {
                            screen.voiceMusic = screen.playVoice("music/voice/lvo_lock.mp3", false, 1, 0);
                        }
                        break;
                    case UNBUY://没有购买
                        if (!screen.getVoiceQueue().contains(screen.voiceMusic, true)) {
                            screen.voiceMusic = screen.playVoice("music/voice/lvo_unpay.mp3", false, 1, 0);
                        }
                        // The dialog's confirm action puts the stage into its loading state before
                        // calling the platform purchase with "1".
                        getStage().addActor(new DialogPanel(new Runnable() {
                            @Override
                            public void run() {
                                ((GameStage) getStage()).setLoading(true);
                                LearningRegistry.getInstance().getService().purchase(Gdx.app, "1");
                            }
                        }));
                        break;
                    case BUY_UNDOWNLOAD_LOCK://已购买未下载未解锁
                        if (!screen.getVoiceQueue().contains(screen.voiceMusic, true)) {
                            screen.voiceMusic = screen.playVoice("music/voice/lvo_lock_4.mp3", false, 1, 0);
                        }
                        break;
                    case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                    case BUY_UNDOWNLOAD_UNLOCK:
                        // A tap during a download cancels it, and onCancelled then restores the
                        // idle label.
                        if (null != downloadTask) {
                            downloadTask.cancel();
                            downloadTask = null;
                        } else if (LearningRegistry.getInstance().getService().getFreeSpace() >= 100) {
                            checkNetworkAndDownload();
                        } else {
                            // 空间不足
                            if (!screen.getVoiceQueue().contains(screen.voiceMusic, true)) {
                                screen.voiceMusic = screen.playVoice("music/voice/lvo_space_lack.mp3", false, 1, 0);
                            }
                            // The dialog's action is empty, so it only informs the player and
                            // nothing is retried.
                            new ConfirmDialog((GameStage) getStage(), "空间不足", "系统空间不足，建议您\n" +
                                    "\n" + "清理后再来下载", new Runnable() {

                                @Override
                                public void run() {
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reconfigures this overlay for another thumbnail, which supplies its size and its name as the
     * video id. The overlay is sized to the actor, any running download is cancelled, and the
     * state is chosen from videoInfo0, the target file and the user's class results. videoInfo0
     * may be null. When it has a URL, the actor name must end in three digits.
     */
    public void bind(final Actor actor, final ClassResult.VideoInfo videoInfo0, final File file, final Map<String, List<Map<String, String>>> userAllClsResultMap) {
        try {
            // When the server says not paid, the app-wide list of paid ids is checked against the
            // upper-cased actor name, and a match marks this VideoInfo object as paid. Any
            // exception is printed and ignored, so binding goes on.
            if (null != videoInfo0 && 1 != videoInfo0.getIs_pay() && null != Gdx.app) {
                ApplicationListener applicationListener = Gdx.app.getApplicationListener();
                if (null != applicationListener && applicationListener instanceof AnalyticsTracker) {
                    if (((AnalyticsTracker) applicationListener).getPaidVideoIds().contains((actor.getName() + "").toUpperCase())) {
                        videoInfo0.setIs_pay(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // maxNum becomes the highest completed lesson number for this category. For EGEN and EGZH
        // it is set to Integer.MAX_VALUE - 1, which unlocks every video, and the -1 keeps the
        // later ++maxNum from overflowing.
        int maxNum = 0;
        if (category == ClassManager.ClassCode.EGEN || category == ClassManager.ClassCode.EGZH) {
            maxNum = Integer.MAX_VALUE - 1;
        } else if (null != userAllClsResultMap) {
            final List<Map<String, String>> list = userAllClsResultMap.get("cls");
            if (list != null) {
                for (Map<String, String> map : list) {
                    String u_cls_id = map.get("u_cls_id");
                    // A class id is used only if it has more than three characters, since its last
                    // three are parsed. It must also contain the category name, ignoring case, and
                    // be marked complete with "1". For example, an id ending "012" gives 12. Ids
                    // whose last three characters are not digits are printed and skipped.
                    if (u_cls_id != null && u_cls_id.length() > 3) {
                        if (u_cls_id.toUpperCase().contains(category.name().toUpperCase())) {
                            String u_cls_is_comp = map.get("u_cls_is_comp");
                            if (u_cls_is_comp.equalsIgnoreCase("1")) {
                                try {
                                    int i = Integer.parseInt(u_cls_id.substring(u_cls_id.length() - 3));
                                    if (maxNum < i) {
                                        maxNum = i;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        // Cancels the previous video's download before fields change. The cancel callback's id
        // check then decides whether this overlay's UI is touched.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        loadingIndicator.remove();
        videoInfo = videoInfo0;
        localFile = file;
        videoId = actor.getName();
        background.setSize(actor.getWidth(), actor.getHeight());
        setSize(background.getWidth(), background.getHeight());
        statusLabel.setPosition((getWidth() - statusLabel.getPrefWidth()) * 0.5f, getHeight() * 0.28f);
        // A missing or empty URL means the video cannot be downloaded, whatever its payment
        // status.
        if (videoInfo0 == null || videoInfo0.getUrl() == null || videoInfo0.getUrl().length() == 0) {
            state = DownloadState.NOT_CAN_DOWNLOAD;

            // UI changes are posted with postRunnable so they run on the render thread, even when
            // bind is called from a network callback.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    statusLabel.setText("视频还不能下载");
                    setVisible(true);
                }
            });
        } else {
            // The lesson number is taken from the last three characters of the actor name, so
            // "…005" gives 5.
            final int isNextUnlock = Integer.parseInt(videoId.substring(videoId.length() - 3));
            if (1 == videoInfo0.getIs_pay()) {
                // With no completed lessons, lesson 1 is unlocked by the first clause. Otherwise a
                // lesson is unlocked if it is at most one past the highest completed. For example,
                // maxNum 4 becomes 5, so lessons up to 5 are open and 6 is locked.
                if (maxNum == 0 && 1 == isNextUnlock || isNextUnlock <= ++maxNum) {//已解锁
                    if (file.exists()) {
                        // A non-zero update flag means the local copy is outdated. The flag is
                        // reset to 0 after a successful download.
                        if (videoInfo0.getUpdate() != 0) {
                            state = DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    statusLabel.setText("点击更新视频");
                                    VideoDownloadActor.this.setVisible(true);
                                }
                            });
                        } else {
                            // The local copy is current, so the overlay is hidden and the
                            // thumbnail shows through.
                            state = DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST;
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    VideoDownloadActor.this.setVisible(false);
                                }
                            });
                        }
                    } else {
                        state = DownloadState.BUY_UNDOWNLOAD_UNLOCK;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                statusLabel.setText("点击下载视频");
                                VideoDownloadActor.this.setVisible(true);
                            }
                        });
                    }
                } else {
                    state = DownloadState.BUY_UNDOWNLOAD_LOCK;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            statusLabel.setText("视频未解锁");
                            VideoDownloadActor.this.setVisible(true);
                        }
                    });
                }
            } else {
                state = DownloadState.UNBUY;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        statusLabel.setText("未购买");
                        VideoDownloadActor.this.setVisible(true);
                    }
                });
            }
        }
    }

    /**
     * On Wi-Fi the download starts at once. Otherwise a confirm dialog warns about mobile data,
     * and the download starts only if the player confirms; cancelling does nothing.
     */
    private void checkNetworkAndDownload() {
        if (LearningRegistry.getInstance().getService().isWifiAvailable()) {
            // WiFi可用时直接下载
            startDownloadTask();
        } else {
            // 未连接WiFi时，先弹窗提示
            new ConfirmDialogBuilder().withDefaults().message("当前wifi不可用，继续下载将消耗流量").show((GameStage) getStage(), new Runnable() {
                @Override
                public void run() {
                    startDownloadTask();
                }
            }, null);
        }
    }

    private void startDownloadTask() {
        // Places the loading overlay just above the status label.
        loadingIndicator.setPosition(statusLabel.getX(), statusLabel.getY(Align.top) + 10, Align.bottomLeft);
        addActor(loadingIndicator);
        statusLabel.setText("下载中...0%");
        // The id and category are captured so that callbacks arriving after a rebind still update
        // the right class and can tell whether this overlay now shows another video.
        final String startVideoId = videoId;
        final ClassManager.ClassCode startCategory = category;
        // Downloads into a temp sibling folder so an incomplete file never sits at the real path.
        // That folder is created on demand.
        File localFile1 = new File(localFile.getParentFile().getAbsolutePath() + File.separator + "temp" + File.separator + localFile.getName());
        if (!localFile1.getParentFile().exists()) {
            localFile1.getParentFile().mkdirs();
        }
        downloadTask = NetClient.download(videoInfo.getUrl(), localFile1, new NetClient.DownloadListener2() {
            @Override
            public void onComplete(Downloader.DownloadTask task, File file) {
                // The old copy is deleted first so renameTo can move the new file in, since on
                // some platforms rename does not overwrite. A failed rename is reported through
                // onFailed.
                if (localFile.exists()) {
                    localFile.delete();
                }
                if (file.renameTo(localFile)) {
                    downloadTask = null;
                    // Clears the update flag so a later bind sees the copy as current, and tells
                    // ClassManager about the captured class and video.
                    videoInfo.setUpdate(0);
                    ClassManager.getInstance().updateClass(startCategory, startVideoId, false);
                    // 下载完成时视频ID没有变化，则更新UI
                    if (startVideoId.equalsIgnoreCase(videoId)) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                loadingIndicator.remove();
                                // Coming from an unlocked state, the overlay moves to LATEST and
                                // hides. Any other state becomes BUY_DOWNLOAD_LOCK, and its label
                                // update is posted again, so it runs on a later frame.
                                if (state == DownloadState.BUY_UNDOWNLOAD_UNLOCK || state == DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                                    state = DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST;
                                    setVisible(false);
                                } else {
                                    state = DownloadState.BUY_DOWNLOAD_LOCK;

                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            statusLabel.setText("视频未解锁");
                                            setVisible(true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    onFailed(task, "移动文件失败！");
                }
            }

            @Override
            public void onFailed(Downloader.DownloadTask task, String errorMessage) {
                // Clearing the task lets the next tap start a new download rather than try to
                // cancel.
                downloadTask = null;
                // Only while the actor still shows the video the download was started for.
                if (startVideoId.equalsIgnoreCase(videoId)) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.remove();
                            // The message depends on the state. In any state not listed here the
                            // label keeps its last progress text.
                            if (state == DownloadState.BUY_UNDOWNLOAD_UNLOCK) {
                                statusLabel.setText("下载失败,请重试");
                            } else if (state == DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                                statusLabel.setText("点击更新视频");
                                state = DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
                            } else if (state == DownloadState.BUY_UNDOWNLOAD_LOCK) {
                                statusLabel.setText("视频未下载未解锁");
                                state = DownloadState.BUY_UNDOWNLOAD_LOCK;
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(Downloader.DownloadTask task) {
                // The task is cleared only if it is still the current one, so a late cancel of an
                // old download cannot drop the reference to a newer one.
                if (downloadTask == task) {
                    downloadTask = null;
                }
                if (startVideoId.equalsIgnoreCase(videoId)) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.remove();
                            if (state == DownloadState.BUY_UNDOWNLOAD_UNLOCK) {
                                statusLabel.setText("点击下载视频");
                            } else if (state == DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                                statusLabel.setText("点击更新视频");
                                state = DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
                            } else if (state == DownloadState.BUY_UNDOWNLOAD_LOCK) {
                                statusLabel.setText("视频未下载未解锁");
                                state = DownloadState.BUY_UNDOWNLOAD_LOCK;
                            }
                        }
                    });
                }
            }

            @Override
            public void onProgress(Downloader.DownloadTask task, final float progress) {
                if (startVideoId.equalsIgnoreCase(videoId)) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is treated as a fraction, so 0.375 shows "37%" after the
                            // int cast truncates. A value of zero or less shows dots instead of a
                            // percentage.
                            if (progress > 0) {
                                statusLabel.setText("下载中..." + (int) (progress * 100) + "%");
                            } else {
                                statusLabel.setText("下载中......");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the bound id upper-cased, for comparisons that ignore case. bind must have run
     * first.
     */
    public String getVideoIdUpper() {
        return videoId.toUpperCase();
    }

    /**
     * Clears the reference even when no task exists. A cancelled task may still deliver its
     * onCancelled callback afterwards.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        downloadTask = null;
    }

    @Override
    public void dispose() {
        cancelDownload();
    }
}
