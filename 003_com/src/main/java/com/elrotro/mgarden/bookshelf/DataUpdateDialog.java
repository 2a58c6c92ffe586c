package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.utils.netutils.Downloader.DownloadTask;
import com.elrotro.mgarden.utils.HashUtils;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ZipUtils;
import com.elrotro.mgarden.utils.widgets.ActorUtils;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;
import com.elrotro.mgarden.utils.widgets.TintButton;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class DataUpdateDialog extends Group implements Disposable {
    private DisposableImage background;
    private Texture trackTexture;
    private DisposableImage progressTrack;
    private Texture fillTexture;
    private DisposableImage progressFill;
    private TintButton backButton;
    private NativeLabel messageLabel;
    private ProgressIndicator progressIndicator;
    private DownloadTask downloadTask;
    private NativeFont font;
    private BaseScreen2 host;
    private boolean dataReady;
    private boolean unzipping;

    public DataUpdateDialog(BaseScreen2 host) {
        this.host = host;
        font = new NativeFont();
        font.setSize(40);
        font.setColor(Color.WHITE);
        background = new DisposableImage("common/bg_tips_white.png");
        setSize(background.getWidth(), background.getHeight());
        DisposableImage green = new DisposableImage("common/bg_tips_green.png");

        Pixmap trackPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        trackPixmap.setColor(new Color(0xa0a0a0FF));
        trackPixmap.fill();
        progressTrack = new DisposableImage(new NinePatchDrawable(new NinePatch(trackTexture = new Texture(trackPixmap), 1, 1, 1, 1)));
        progressTrack.setHeight(6);
        trackPixmap.dispose();

        Pixmap fillPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        fillPixmap.setColor(new Color(0xf8b551FF));
        fillPixmap.fill();
        progressFill = new DisposableImage(new NinePatchDrawable(new NinePatch(fillTexture = new Texture(fillPixmap), 1, 1, 1, 1)));
        progressFill.setHeight(6);
        fillPixmap.dispose();

        backButton = new TintButton("common/ic_tips_back.png");
        background.setSize(getWidth(), getHeight());
        progressTrack.setWidth(getWidth() - 80);
        progressTrack.setPosition((getWidth() - progressTrack.getWidth()) / 2, getHeight() - 133);
        progressFill.setPosition(progressTrack.getX(), progressTrack.getY(Align.center), Align.left);
        backButton.setPosition(getWidth() - backButton.getWidth(), getHeight() - backButton.getHeight() - 12);

        messageLabel = new NativeLabel("正在更新数据...", font, Color.WHITE);
        messageLabel.resetWidthAndHeight();
        messageLabel.setPosition((getWidth() - messageLabel.getWidth()) / 2, (green.getHeight() - messageLabel.getHeight()) / 2);

        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        NativeLabel indicatorLabel = new NativeLabel("0%", style);
        indicatorLabel.setFontScale(0.7f);
        indicatorLabel.setAlignment(Align.center);
        progressIndicator = new ProgressIndicator(indicatorLabel);
        progressIndicator.setPosition(progressTrack.getX() - progressIndicator.getWidth() / 2, progressTrack.getY());
        updateProgress(0);

        ActorUtils.addActors(this, background, green, progressTrack, progressFill, messageLabel, backButton, progressIndicator);
        addBackListener();
        show();
    }

    private void addBackListener() {
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closing is blocked while the archive is being extracted
                if (!unzipping) {
                    dismiss();
                }
            }
        });
    }

    private void startDownload() {
        final ClassResult.CommonInfo commonInfo = ClassManager.getInstance().getCommonInfo();
        if (commonInfo != null) {
            final File commonDexFile = new File(dataDir + "common" + File.separator + "common.dex");
            // Only the dex is fetched when no full archive update is pending
            final boolean isDex = (commonInfo.getZip_update() != 1) && (commonInfo.getDex_update() == 1);
            final String downloadUrl = isDex ? commonInfo.getDex_url() : commonInfo.getZip_url();
            final File targetFile = isDex ? new File(LearningRegistry.getInstance().getService().getDownloadDir() +
                    "common" + File.separator + HashUtils.md5(downloadUrl) + ".dex") :
                    new File(LearningRegistry.getInstance().getService().getDownloadDir() + "common" + File.separator
                            + HashUtils.md5(downloadUrl) + ".zip");
            downloadTask = NetClient.download(downloadUrl, targetFile, new NetClient.DownloadListener2() {
                @Override
                public void onComplete(DownloadTask task, File file) {
                    if (task.equals(downloadTask)) {
                        downloadTask = null;
                        if (isDex) {
                            if ((commonDexFile.getParentFile().exists() || commonDexFile.getParentFile().mkdirs())
                                    && file.renameTo(commonDexFile)) {
                                commonInfo.setDex_update(0);
                                ClassManager.getInstance().saveCommonInfo();
                                dataReady = true;
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                });
                            }
                        } else {
                            unzipping = true;
                            extractData(file);
                        }
                    }
                }

                @Override
                public void onFailed(DownloadTask task, String errorMessage) {
                    if (task.equals(downloadTask)) {
                        downloadTask = null;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (font != null) {
                                    messageLabel.setText("更新失败,请重试");
                                    messageLabel.addListener(new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            messageLabel.removeListener(this);
                                            startDownload();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DownloadTask task) {
                    if (task.equals(downloadTask)) {
                        downloadTask = null;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    }
                }

                @Override
                public void onProgress(final DownloadTask task, final float progress) {
                    if (task.equals(downloadTask)) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(progress);
                            }
                        });
                    }
                }
            });
        }
    }

    private final String dataDir = LearningRegistry.getInstance().getService().getRootPath()
            + "classes/";

    private void extractData(final File zipFile) {
        ZipUtils.unzip(zipFile, new File(dataDir + "common" + File.separator), true, new ZipUtils.ProgressCallback() {
            @Override
            public void onComplete() {
                try {
                    ZipUtils.deleteTree(zipFile.getParentFile());
                } catch (Exception ignore) {
                }
                ClassManager.getInstance().getCommonInfo().setZip_update(0);
                ClassManager.getInstance().getCommonInfo().setDex_update(0);
                ClassManager.getInstance().saveCommonInfo();
                renameDexFile("common");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (font != null) {
                            messageLabel.setText("  数据更新成功");
                            dataReady = true;
                            unzipping = false;
                            dismiss();
                        }
                    }
                });
            }

            @Override
            public void onProgress(final float progress) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(progress);
                    }
                });
            }

            @Override
            public void onError(String message) {
                try {
                    ZipUtils.deleteTree(zipFile.getParentFile());
                } catch (Exception ignore) {
                }
                unzipping = false;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (font != null) {
                            messageLabel.setText("  数据解压失败");
                        }
                    }
                });
            }
        });
    }

    private void renameDexFile(String classFolderName) {
        File dexFile = new File(dataDir + classFolderName);
        if (dexFile.isDirectory()) {
            File[] files = dexFile.listFiles();
            for (File file : files) {
                if (file.getName().endsWith(".dex")) {
                    file.renameTo(new File(dataDir + classFolderName + File.separator + classFolderName + ".dex"));
                    break;
                }
            }
        }
    }

    private void updateProgress(float progress) {
        progressFill.setWidth(progressTrack.getWidth() * progress);
        progressIndicator.setText((int) (100 * progress) + "%");
        progressIndicator.setX(progressTrack.getX() + progressTrack.getWidth() * progress - progressIndicator.getWidth() / 2);
        if (font != null) {
            messageLabel.setText(unzipping ? "正在解压数据..." : "正在更新数据...");
        }
    }

    public void show() {
        dim = new DisposableImage(1, 1);
        dim.setColor(Color.CLEAR);
        dim.setSize(host.getWidth(), host.getHeight());
        dim.addAction(Actions.alpha(0.6f, 0.5f));
        setColor(1, 1, 1, 0);
        setPosition(host.getWidth() * 0.5f, host.getHeight() * 0.5f + 100.0f, Align.center);
        addAction(Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, -100.0f, 0.5f, Interpolation.circleOut)));
        host.addOverlay(dim, this);
        startDownload();
    }

    public void dismiss() {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        dim.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
        addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f), Actions.moveBy(0, 100.0f, 0.5f, Interpolation.circleOut)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        dispose();
                        if (!dataReady && "com.elrotro.mgarden".equals(LearningRegistry.getInstance()
                                .getService().getPackageName())) {
                            ScreenTransition.switchScreen(host, AnalyticsTracker.getInstance().mainScreen, new Runnable() {
                                @Override
                                public void run() {
                                    host.dispose();
                                }
                            });
                        }
                    }
                })));
    }

    @Override
    public void toFront() {
        if (dim != null)
            dim.toFront();
        super.toFront();
    }

    @Override
    public void dispose() {
        if (downloadTask != null) {
            downloadTask.cancel();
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

        if (font != null) {
            font.dispose();
        }

        if (dim != null) {
            dim.dispose();
        }
        font = null;
        dim = null;
        downloadTask = null;
    }

    public static class ProgressIndicator extends Group {
        NativeLabel label;

        public ProgressIndicator(NativeLabel label) {
            this.label = label;
            DisposableImage image = new DisposableImage("common/ic_progress.png");
            setSize(image.getWidth(), image.getHeight());
            label.setPosition((getWidth() - label.getWidth()) / 2, getHeight() - label.getHeight() - 10);
            addActor(image);
            addActor(label);
        }

        public void setText(String text) {
            if (label != null) {
                label.setText(text);
                label.resetWidthAndHeight();
                label.setPosition((getWidth() - label.getWidth()) / 2, getHeight() - label.getHeight() - 10);
            }
        }
    }

    private DisposableImage dim;
}
