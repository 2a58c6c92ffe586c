/*
 * Shows a progress bar over a lesson card while the lesson's class files are downloaded and
 * installed. The constructor finds the lesson's info by the card's actor name and sizes itself
 * over the card. It then adds itself to the card's parent and starts the download, first asking
 * for confirmation when Wifi is off. A changed dex alone is renamed into the classes directory;
 * otherwise a zip is downloaded and unpacked there, and UI updates go through
 * Gdx.app.postRunnable. On success the lesson info is marked current and the card's state moves
 * on, while remove() cancels the task and frees the bar textures.
 */
package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.netutils.Downloader;
import com.elrotro.mgarden.video.ConfirmDialogBuilder;
import com.elrotro.mgarden.utils.HashUtils;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ZipUtils;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.Toast2;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * The disposed flag set by dispose() only stops label text updates; the bar textures are freed in
 * remove() instead.
 */
public class ClassDownloadWidget extends Group implements Disposable {
    private ClassManager.ClassCode dataSource;
    /**
     * Kept in a field so remove() can dispose it; it is set to null afterwards so a second
     * remove() does not dispose it again.
     */
    Texture trackTexture;
    private DisposableImage trackBar;
    Texture fillTexture;
    private DisposableImage fillBar;
    /**
     * Static and shared by every widget: the first constructor creates it, and nothing here
     * disposes it.
     */
    public static NativeFont sharedFont;
    private NativeLabel progressLabel;
    private Group classCard;
    private Target target;

    /** What the widget downloads for: a lesson card of the map or a lesson page. */
    public interface Target {
        LessonCard.DownloadState getState();

        void setState(LessonCard.DownloadState state);
    }
    /**
     * The card's actor name, used as the key into the class map and as the name of both the class
     * folder and its dex file.
     */
    private String className;
    private ClassResult.ClassInfo classInfo;
    private Downloader.DownloadTask downloadTask;
    /**
     * True while extracting; it blocks click-to-cancel and switches the label prefix in
     * setProgress.
     */
    private boolean unzipping;
    private File dexFile;
    private String classesDir = LearningRegistry.getInstance().getService().getRootPath() + "classes" + File.separator;
    //global list
    private static Array<Downloader.DownloadTask> activeTasks = new Array<Downloader.DownloadTask>();

    /**
     * The bound makes the card both a Group, for size, position and parent, and a Target, for its
     * state. If the class map has no entry for the card's name, the widget is never attached and
     * starts no download.
     */
    public <T extends Group & Target> ClassDownloadWidget(ClassManager.ClassCode dataSource, T classCard) {
        this.dataSource = dataSource;
        //绘制进度条背景
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0xBFBFBFEE));
        pixmap.fill();
        trackBar = new DisposableImage(new NinePatchDrawable(new NinePatch(trackTexture = new Texture(pixmap), 1, 1, 1, 1)));
        trackBar.setHeight(6);
        pixmap.dispose();
//        绘制进度条实际内容
        Pixmap pixmap1 = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap1.setColor(new Color(0x5BA7CAFF));
        pixmap1.fill();
        fillBar = new DisposableImage(new NinePatchDrawable(new NinePatch(fillTexture = new Texture(pixmap1), 1, 1, 1, 1)));
        fillBar.setHeight(6);
        pixmap1.dispose();
        if (sharedFont == null) {
            sharedFont = new NativeFont();
            sharedFont.setSize(16);
            sharedFont.setStrokeWidth(2);
        }
        progressLabel = new NativeLabel("下载00%", sharedFont, Color.WHITE);
        addActor(trackBar);
        addActor(fillBar);
        addActor(progressLabel);
        this.classCard = classCard;
        this.target = classCard;
        className = classCard.getName();
        classInfo = ClassManager.getInstance().getClassMap(dataSource).get(className);
        if (classInfo != null) {
            // For example, className "abc" gives classes/abc/abc.dex under the root path.
            dexFile = new File(classesDir + className + File.separator + className + ".dex");
            //初始化位置
            setSize(classCard.getWidth(), classCard.getHeight());
            setPosition(classCard.getX(), classCard.getY());
            //初始化进度条bar
            trackBar.setWidth(getWidth() * 0.8f);
            // The track is 80% of the card's width and centred horizontally, with its top 8 units
            // above the middle. The fill bar is left-aligned to the track's start, so widening it
            // grows the fill to the right.
            trackBar.setPosition(getWidth() / 2, getHeight() * 0.5f + 8, Align.top);
            //进度条实际内容
            fillBar.setPosition(trackBar.getX(), trackBar.getY(Align.center), Align.left);
            progressLabel.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 10, Align.bottom);

            setProgress(0);
            // The widget must be on the stage before confirmDownload, which passes getStage() to
            // the dialog.
            classCard.getParent().addActor(this);
            confirmDownload();
            // A click cancels through remove(), except while unzipping, because remove() cancels
            // only the download and would not stop extraction.
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                //解压时不能点击取消
                    if (!unzipping)
                    {
                        remove();
                    }

                }
            });

        }

    }

    /**
     * Without Wifi the download waits on the dialog: confirming starts it, and declining removes
     * the widget.
     */
    private void confirmDownload() {
        if (LearningRegistry.getInstance().getService().isWifiAvailable()) {
            downloadClass();
        } else {


            new ConfirmDialogBuilder().setMessage("当前Wifi不可用，继续下载将消耗流量").build().show((GameStage) getStage(), new Runnable() {
                @Override
                public void run() {
                    downloadClass();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            });
        }
    }

    /**
     * progress runs from 0 to 1; for example, 0.426 on a 200-unit track gives an 85.2-unit fill
     * and the label "42%", since the cast truncates.
     */
    private void setProgress(float progress) {
        fillBar.setWidth(trackBar.getWidth() * progress);
        if (sharedFont != null && !disposed) {
            progressLabel.setText((unzipping ? "解压" : "下载") + (int) (progress * 100) + "%");
        }
    }

    private void downloadClass() {
        // only the dex is fetched when it alone needs an update; otherwise the whole zip
        boolean useDex = false;
        // The dex alone is fetched only when the zip is not flagged and the dex is; for example,
        // zip_update 0 with dex_update 1 picks the dex, while both set to 1 picks the zip.
        if (classInfo.getZip_update() != 1 && classInfo.getDex_update() == 1) {
            useDex = true;
        } else {
            useDex = false;
        }
        String url = null;
        if (useDex) {
            url = classInfo.getDex_url();
        } else {
            url = classInfo.getZip_url();
        }
        File f2 = null;
        if (useDex) {
            // The file is named by the MD5 of its URL inside a per-class folder, so different URLs
            // for one class land in different files.
            f2 = new File(LearningRegistry.getInstance().getService().getDownloadDir() + className + File.separator + HashUtils.md5(url) + ".dex");
        } else {
            f2 = new File(LearningRegistry.getInstance().getService().getDownloadDir() + className + File.separator + HashUtils.md5(url) + ".zip");
        }
        final boolean dexMode=useDex;
        final File targetFile=f2;

        downloadTask = NetClient.download(url, f2, new NetClient.DownloadListener2() {


            @Override
            public void onComplete(Downloader.DownloadTask task, File result) {
                // Every callback checks the task against downloadTask, so once remove() nulls that
                // field, late callbacks from a cancelled task do nothing.
                if (task.equals(downloadTask)) {
                    if (dexMode) {
                        File newDexFile = new File(classesDir + className + File.separator + className + ".dex");
                        // The parent folder is created if missing, and the rename moves the
                        // downloaded dex onto the installed path; if either step fails, the
                        // downloaded file is deleted and a toast is shown.
                        if ((newDexFile.getParentFile().exists() || newDexFile.getParentFile().mkdirs()) && targetFile.renameTo(newDexFile)) {
                                // Only the dex flag is cleared here, and the zip flag is left as
                                // it was.
                                classInfo.setDex_update(0);
                                ClassManager.getInstance().updateClass(dataSource, className, false);
                                Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    remove();
                                    // In dex mode the card becomes LATEST whatever its earlier
                                    // state was.
                                    target.setState(LessonCard.DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST);
                                    //设置为新版本
                                }
                            });


                        } else {
                            targetFile.delete();
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    Toast2.showMessage(getStage(), "下载失败");
                                    remove();
                                }
                            });
                        }

                    } else {
                        // The unzip starts straight from this callback, without posting to the
                        // render thread.
                        unzipClass(result, className);
                    }
                }
            }

            @Override
            public void onFailed(Downloader.DownloadTask task, String message) {
                if (task.equals(downloadTask)) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Toast2.showMessage(getStage(), "网络异常");
                            remove();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(Downloader.DownloadTask task) {
                if (task.equals(downloadTask)) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Toast2.showMessage(getStage(), "取消下载");
                            remove();
                        }
                    });
                }
            }

            @Override
            public void onProgress(Downloader.DownloadTask task, final float progress) {
                if (task.equals(downloadTask)) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(progress);
                        }
                    });
                }
            }
        });
        // Registered only after NetClient.download has returned the task.
        activeTasks.add(downloadTask);
    }

    private void unzipClass(final File zipFile, final String className) {
        unzipping = true;
        ZipUtils.unzip(zipFile, new File(classesDir + className), true, new ZipUtils.ProgressCallback() {
            @Override
            public void onComplete() {
                try {
                    // Deletes the whole per-class download folder, the zip included, both here and
                    // in onError.
                    ZipUtils.deleteTree(zipFile.getParentFile());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both flags are cleared because the full zip replaces the dex as well.
                classInfo.setZip_update(0);
                classInfo.setDex_update(0);
                ClassManager.getInstance().updateClass(dataSource, className, false);
                unzipping = false;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        // Unlocked cards not yet downloaded, or not current, become LATEST; locked
                        // cards not yet downloaded become downloaded but still locked; any other
                        // state is left unchanged.
                        if (target.getState() == LessonCard.DownloadState.BUY_UNDOWNLOAD_UNLOCK || target.getState() == LessonCard.DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST)
                        {target.setState(LessonCard.DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST);}

                        else if (target.getState() == LessonCard.DownloadState.BUY_UNDOWNLOAD_LOCK)
                        {target.setState(LessonCard.DownloadState.BUY_DOWNLOAD_LOCK);}
                    }
                });
            }

            @Override
            public void onProgress(final float progress) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progress);
                    }
                });
            }

            @Override
            public void onError(String message) {
                try {
                    ZipUtils.deleteTree(zipFile.getParentFile());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                unzipping = false;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                });
            }
        });
    }

    @Override
    public boolean remove() {
        // Cancels the task, drops it from the shared list and nulls the field, so later callbacks
        // fail their task check.
        if (downloadTask != null) {
            downloadTask.cancel();
            activeTasks.removeValue(downloadTask, true);
            downloadTask = null;
        }
        if (trackTexture != null) {
            trackTexture.dispose();
            trackTexture = null;
        }
        if (fillTexture != null) {
            fillTexture.dispose();
            fillTexture = null;
        }
        return super.remove();
    }

    /**
     * Cancels each registered task that is still running, then empties the list, whatever state
     * the tasks were in.
     */
    public final static void cancelAllDownloads() {
        for (Downloader.DownloadTask t : activeTasks) {
            if (t != null && t.isRunning()) {
                t.cancel();
            }
        }
        activeTasks.clear();
    }

    /**
     * Read only by setProgress.
     */
    boolean disposed;

    @Override
    public void dispose() {
        disposed = true;
    }
}
