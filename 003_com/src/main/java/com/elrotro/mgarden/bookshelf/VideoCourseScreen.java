/*
 * Shows one class code's video courses as a paged grid of six tiles, with arrow buttons, page
 * indicators and fling paging. The constructor queues assets, `buildUi` creates the six slot
 * groups, each owning a `VideoDownloadActor` as its user object, and `onShow` and `update` fetch
 * user progress on `ClassManager.executor` before rebinding the slots on the render thread. Cover
 * images are cached in `coverImages` by course name and are either read from disk or downloaded
 * first and then decoded through `loadCoverImage`. Turning a page renames each slot group to the
 * course for that page and refreshes it. `dispose` raises the `disposed` flag so that cover loads
 * still in flight stop, then cancels pending downloads.
 */
package com.elrotro.mgarden.bookshelf;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;
import com.elrotro.mgarden.utils.netutils.Downloader;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.overlay.LoadingOverlay;
import com.elrotro.mgarden.video.ConfirmDialogBuilder;
import com.elrotro.mgarden.utils.HashUtils;
import com.elrotro.mgarden.utils.ads.ActionReporter;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassCode;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.platform.LearningTimer;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GuideOverlay;
import com.elrotro.mgarden.utils.widgets.TintButton;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Observable;

/**
 * `classCode`, `atlas`, `assets`, `videoInfoMap`, `userProgress` and `guideOverlay` are not
 * declared here, so they are inherited from `BaseScreen2`.
 */
public class VideoCourseScreen extends BaseScreen2 {
    private ButtonGroup<Button> pageButtonGroup;
    /**
     * Starts at 6, or 5 for EGZH from the constructor, and is recomputed in `onShow` and `update`
     * as ceil(courses / 6) with that minimum. For example, 20 courses give ceil(3.33) = 4, which
     * is raised to 6.
     */
    protected int pageCount = 6;// number of pages
    /**
     * Zero-based page index; `buildCourseName` turns it and a slot index into the course name a
     * group shows.
     */
    protected int currentPage = 0;
    private DisposableImage titleLabel;
    private TextureRegion defaultCoverRegion;
    private TextureRegion lockedCoverRegion;
    protected TintButton nextButton;
    protected TintButton previousButton;
    /**
     * The six slots are fixed and laid out three per row in two rows; paging renames them rather
     * than creating new groups.
     */
    private Group[] courseGroups = new Group[6];
    /**
     * Each entry is also its group's user object, which is why listeners and `refreshCourseGroup`
     * cast `getUserObject()` to `VideoDownloadActor`.
     */
    private VideoDownloadActor[] courseItems = new VideoDownloadActor[6];
    /**
     * The user object of each image marks its kind: 0 is a placeholder (default or locked region)
     * and 1 is a decoded cover. `turnPage` only fetches covers for entries marked 0.
     */
    private HashMap<String, DisposableImage> coverImages = new HashMap<String, DisposableImage>();
    /**
     * Videos live at `<dir>/<name>/<name>.mp4` and covers at `<dir>/cover/<name>/<md5 of cover
     * URL>`, so a changed cover URL yields a new file name.
     */
    protected static String videoDirectory = LearningRegistry.getInstance().getService().getRootPath() + "classes" + File.separator;
    /**
     * Volatile because it is written by `dispose` on the render thread and read by cover-loading
     * tasks on the executor thread.
     */
    private volatile boolean disposed;
    /**
     * Cover downloads started by `onShow` and `turnPage`; `dispose` cancels each one that is not
     * null.
     */
    Array<Downloader.DownloadTask> pendingDownloads = new Array<Downloader.DownloadTask>();
    /**
     * Sized from `pageCount` at the moment `buildUi` runs, so its length is not changed by later
     * page-count recomputation.
     */
    private Button[] pageButtons;
    /**
     * The last lock voice started by a tap, kept so that a new one is not started while it is
     * still playing.
     */
    Music voiceMusic;

    /**
     * Queues every asset that `buildUi` later reads through `assets.get`, so this must finish
     * before the UI is built.
     */
    public VideoCourseScreen(final ClassCode classCode) {
        super(classCode);
        Assets.getInstance().loadAll(R.window.anim.class);
        Assets.getInstance().load("classes/common/anims/fufei_a.json");
        Assets.getInstance().load("classes/common/anims/fufei_b.json");
        Assets.getInstance().load("classes/common/imgs/ic_close.png");
        Assets.getInstance().load("classes/videos/bitmapfont.fnt");
        Assets.getInstance().load("classes/videos/video.atlas");
        // For class codes other than EGEN and EGZH, the "bg_CH" part is replaced by the code's
        // name, so a code named XX loads `rgb888_bg_XX.png`. `buildUi` builds the same path, so
        // the two must stay in step.
        if (classCode != ClassCode.EGEN && classCode != ClassCode.EGZH) {
            Assets.getInstance().load("classes/videos/rgb888_bg_CH.png".replace("bg_CH", "bg_" + classCode.name()));
        } else {
            Assets.getInstance().load("classes/videos/rgb888_bg_EG.png");
        }
        // EGZH starts with five pages, so `buildUi` creates five indicators and uses the wider
        // indicator spacing.
        if (classCode == ClassCode.EGZH) {
            pageCount = 5;
        }
    }

    @Override
    protected synchronized void onShow() {
        super.onShow();
        ClassManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (UserInfo.get() != null) {
                    userProgress = LearningRegistry.getInstance().getService().fetchRankList(UserInfo.get().getUid());
                }
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The map is keyed by course name, the same strings `buildCourseName`
                        // produces for group names.
                        videoInfoMap = ClassManager.getInstance().getVideoMap(classCode);
                        if (classCode != ClassCode.EGZH) {
                            pageCount = (int) Math.ceil(videoInfoMap.size() / 6.0f);
                            pageCount = pageCount > 6 ? pageCount : 6;
                        } else {
                            pageCount = (int) Math.ceil(videoInfoMap.size() / 6.0f);
                            pageCount = pageCount > 5 ? pageCount : 5;
                        }
                        // Runs the page updater immediately so that arrow visibility reflects the
                        // recomputed page count.
                        createPageUpdater().run();
                        // Rebinds every slot with its course info (null when the name is not in
                        // the map), local video file and progress.
                        for (Group group : courseGroups) {
                            ((VideoDownloadActor) group.getUserObject()).bind(
                                    group,
                                    videoInfoMap == null ? null : videoInfoMap.get(group.getName()),
                                    new File(videoDirectory + group.getName() + File.separator + group.getName() + ".mp4"),
                                    userProgress
                            );
                        }
                        // Walks every course in the map, not only the visible page, so covers for
                        // later pages are cached or downloaded ahead of time.
                        for (final String courseName : videoInfoMap.keySet()) {
                            final ClassResult.VideoInfo info = videoInfoMap.get(courseName);
                            final File coverFile = new File(videoDirectory + "cover" + File.separator + courseName + File.separator + HashUtils.md5(info.getClass_cover()));
                            if (coverFile.exists() == false) {
                                // The download goes to a "temp" subfolder and is renamed into
                                // place on completion. A partly written file therefore never
                                // satisfies the `exists()` check above.
                                pendingDownloads.add(NetClient.download(info.getClass_cover(), new File(coverFile.getParentFile().getAbsolutePath() + File.separator + "temp" + File.separator + coverFile.getName()), new NetClient.DownloadListener2() {
                                    @Override
                                    public void onComplete(Downloader.DownloadTask task, File tempFile) {
                                        // The parent folder must exist or be created, and the
                                        // rename must succeed, before the cover is loaded;
                                        // otherwise the finished download is left unused.
                                        if (coverFile.getParentFile().exists() || coverFile.getParentFile().mkdirs()) {
                                            if (tempFile.renameTo(coverFile)) {
                                                loadCoverImage(courseName, coverFile);
                                            }
                                        }
                                    }
                                }));
                            } else {
                                loadCoverImage(courseName, coverFile);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the file into a `Pixmap` on the executor, then builds the GPU `Texture` in a
     * render-thread runnable, because texture creation needs the GL context.
     */
    protected void loadCoverImage(final String courseName, final File coverFile) {
        ClassManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // Skips decoding entirely when the screen has already been disposed.
                        if (disposed == false) {
                            final Pixmap pixmap = new Pixmap(Gdx.files.absolute(coverFile.getAbsolutePath()));
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    try {
                                        try {
                                            // Checked again because `dispose` may have run between
                                            // decoding and this runnable. The pixmap is freed here
                                            // since no texture will take it.
                                            if (disposed) {
                                                pixmap.dispose();
                                                return;
                                            }
                                            Texture texture = new Texture(pixmap);
                                            // The pixmap is only needed to upload the texture and
                                            // is freed right after.
                                            pixmap.dispose();
                                            // An existing cached image is reused so that an actor
                                            // already placed in a group stays there. Its old
                                            // texture is disposed before its drawable is swapped.
                                            if (coverImages.containsKey(courseName) && coverImages.get(courseName) != null) {
                                                DisposableImage image = coverImages.get(courseName);
                                                image.dispose();
                                                image.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
                                                // Marks the image as a real cover so `turnPage` does
                                                // not load it again.
                                                image.setUserObject(1);
                                            } else {
                                                DisposableImage image = new DisposableImage(texture);
                                                coverImages.put(courseName, image);
                                                image.setUserObject(1);
                                            }
                                            // Refreshes only the group currently showing this
                                            // course; other groups pick up the cached image when
                                            // paged to.
                                            for (Group group : courseGroups) {
                                                if (group != null && group.getName() != null && group.getName().equals(courseName)) {
                                                    refreshCourseGroup(group);
                                                    return;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            // A decoding or texture failure deletes the cover
                                            // file, so the next visit downloads it again instead
                                            // of failing on the same file.
                                            if (coverFile != null) {
                                                coverFile.delete();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Same cleanup for a `Pixmap` decode failure on the executor thread.
                        if (coverFile != null) {
                            coverFile.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes child 0 of the group the cover image for its current name, then rebinds the slot's
     * actor.
     */
    protected void refreshCourseGroup(Group group) {
        DisposableImage image = coverImages.get(group.getName());
        // A slot holds its `VideoDownloadActor` plus the cover at index 0, so more than one child
        // means an old cover must be removed. On the first call from `buildUi` only the actor is
        // present and nothing is removed.
        if (group.getChildren().size > 1) {
            group.getChildren().get(0).remove();
        }
        if (image == null) {
            // With no cached image, a placeholder is made: the default region if the course is in
            // the map, otherwise the locked region. The placeholder is cached and marked 0.
            image = new DisposableImage((videoInfoMap != null && videoInfoMap.get(group.getName()) != null) ? defaultCoverRegion : lockedCoverRegion);
            coverImages.put(group.getName(), image);
            image.setUserObject(0);
        } else {
            // A cached image starts at 60% alpha and fades fully in over 0.3 s.
            image.getColor().a = 0.6f;
            image.addAction(Actions.fadeIn(0.3f));
        }
        image.setSize(group.getWidth(), group.getHeight());
        // Inserted at index 0 so the download actor draws above the cover.
        group.addActorAt(0, image);
        ((VideoDownloadActor) group.getUserObject()).bind(
                group,
                videoInfoMap == null ? null : videoInfoMap.get(group.getName()),
                new File(videoDirectory + group.getName() + File.separator + group.getName() + ".mp4"),
                userProgress
        );
    }

    @Override
    protected void setupLayout(String... background) {
        // The first background path becomes the image stored in `titleLabel`, which `turnPage`
        // also uses to schedule the delayed page update.
        titleLabel = new DisposableImage(background[0]);

        addActor(titleLabel);

        nextButton = new TintButton(atlas.findRegion("button_next"));
        nextButton.setPosition(1904 - (702 + 54), getHeight() - (830 - 356));
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                turnPage(true);
            }
        });
        addActor(nextButton);

        previousButton = new TintButton(atlas.findRegion("button_preview"));
        previousButton.setPosition(251 - 52, getHeight() - (831 - 356));
        addActor(previousButton);
        previousButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                turnPage(false);
            }
        });
    }

    /**
     * Builds a runnable that recomputes arrow visibility and the checked indicator from
     * `currentPage` and `pageCount`. It runs immediately from `buildUi` and `onShow`, and 0.3 s
     * after each page turn.
     */
    private Runnable createPageUpdater() {
        return new Runnable() {
            @Override
            public void run() {
                // `onShow` can reach this before `setupLayout` has created the arrows; in that
                // case the runnable does nothing.
                if (previousButton == null || nextButton == null) {
                    return;
                }
                // Re-enables the arrow that `turnPage` disabled, ending the lock that ignores
                // clicks and flings during a page transition.
                previousButton.setTouchable(Touchable.enabled);
                nextButton.setTouchable(Touchable.enabled);

                if (currentPage <= 0) {
                    previousButton.setVisible(false);
                } else {
                    previousButton.setVisible(true);
                }
                // For example, with `pageCount` 6, page 5 hides the next arrow and page 0 hides
                // the previous one.
                if (currentPage >= pageCount - 1) {
                    nextButton.setVisible(false);
                } else {
                    nextButton.setVisible(true);
                }
                // there are as many indicators as pages when the screen was built (6, or 5)
                if (currentPage < pageButtons.length) {
                    // Checking a button in the `ButtonGroup` unchecks the previously checked
                    // indicator.
                    pageButtons[currentPage].setChecked(true);
                }
            }
        };
    }

    @Override
    public void buildUi() {
        // Valid only because the constructor queued this atlas; the cover regions and button
        // images below all come from it.
        atlas = (TextureAtlas) assets.get("classes/videos/video.atlas");
        if (classCode != ClassCode.EGEN && classCode != ClassCode.EGZH) {
            setupLayout("classes/videos/rgb888_bg_CH.png".replace("bg_CH", "bg_" + classCode.name()));
        } else {
            setupLayout("classes/videos/rgb888_bg_EG.png");
        }

        // Must be set before the slot loop, because `refreshCourseGroup` uses these regions for
        // placeholders.
        defaultCoverRegion = new TextureRegion(atlas.findRegion("video_default"));
        lockedCoverRegion = new TextureRegion(atlas.findRegion("video_lock"));

        super.buildUi();

        for (int i = 0; i < 6; i++) {
            courseGroups[i] = new Group();
            courseGroups[i].setSize(227, 182);
            // Slot i sits in column i % 3 and in the top row for i < 3. For example, i = 4 gives x
            // = 1 × 273 + 327 = 600 and y = 168.
            courseGroups[i].setPosition(i % 3 * 273 + 327, i / 3 == 0 ? 407 : 168);
            // Slots start on page 0, so slot i shows course i + 1.
            courseGroups[i].setName(buildCourseName(i, 0));
            addGroupListeners(courseGroups[i]);
            courseItems[i] = new VideoDownloadActor(this);
            courseGroups[i].setUserObject(courseItems[i]);
            courseGroups[i].addActor(courseItems[i]);
            // Adds the placeholder cover at index 0 and binds the actor, before the video map has
            // been fetched.
            refreshCourseGroup(courseGroups[i]);
            addActor(courseGroups[i]);
        }

        pageButtonGroup = new ButtonGroup<Button>();
        pageButtons = new Button[pageCount];

        TextureRegionDrawable unSelectedRegion = new TextureRegionDrawable(atlas.findRegion("ic_page_breaks_unselected"));
        TextureRegionDrawable selectedRegion = new TextureRegionDrawable(atlas.findRegion("ic_page_breaks_selected"));
        // Up and down use the unselected region and checked uses the selected one, so only the
        // current page's indicator looks selected.
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(unSelectedRegion, unSelectedRegion, selectedRegion);
        for (int i = 0; i < pageButtons.length; i++) {
            pageButtons[i] = new Button(buttonStyle);
            // Five indicators are spaced 40 apart; any other count is spaced 27 apart.
            if (5 == pageCount) {
                pageButtons[i].setPosition(i * 40 + 602, 128 + 342 - 341);
            } else {
                pageButtons[i].setPosition(i * 27 + 602, 128 + 342 - 341);
            }
            // Disabled so that taps do not change the indicators; they follow the page only
            // through `setChecked` calls.
            pageButtons[i].setDisabled(true);
            addActor(pageButtons[i]);
            pageButtonGroup.add(pageButtons[i]);
        }
        pageButtons[currentPage].setChecked(true);
        createPageUpdater().run();
        // The back button's action disposes this screen.
        setupBackButton(atlas, new Runnable() {

            @Override
            public void run() {
                dispose();
            }
        });

        // In examine mode the arrows and indicators are removed and no fling listener is added, so
        // only page 0 can be reached.
        if (GameSettings.getInstance().isExamine()) {
            nextButton.remove();
            previousButton.remove();
            for (Button button : pageButtons) {
                button.remove();
            }
        } else {
            addListener(new ActorGestureListener() {
                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                    // A rightward fling (velocityX > 30) goes back and a leftward one goes
                    // forward; smaller velocities are ignored.
                    if (velocityX > 30) {
                        turnPage(false);
                    } else if (velocityX < -30) {
                        turnPage(true);
                    }
                }
            });
        }
    }

    /**
     * Both arrows and flings go through this method, so the visibility and touchability checks
     * below guard every page change.
     */
    private void turnPage(boolean forward) {
        if (forward) {
            // A hidden arrow means there is no page in that direction. A disabled one means a
            // transition is already running, so the call is ignored.
            if (nextButton.isVisible() == false || nextButton.getTouchable() == Touchable.disabled) {
                return;
            }
            nextButton.setTouchable(Touchable.disabled);
            currentPage++;
        } else {
            if (previousButton.isVisible() == false || previousButton.getTouchable() == Touchable.disabled) {
                return;
            }
            previousButton.setTouchable(Touchable.disabled);
            currentPage--;
        }
        // Scheduled after the 0.3 s fade-out, so the arrows become usable again and the indicator
        // moves once the new names are in place.
        titleLabel.addAction(Actions.delay(0.3f, Actions.run(createPageUpdater())));
        for (int i = 0; i < courseGroups.length; i++) {
            final Group group = courseGroups[i];
            group.setVisible(true);
            // EGZH's fifth page (index 4) shows only slots 0 to 3. Slots 4 and 5 are hidden and
            // any download they were running is cancelled.
            if (5 == pageCount && 4 == currentPage && (4 == i || 5 == i)) {
                group.setVisible(false);
                ((VideoDownloadActor) group.getUserObject()).cancelDownload();
            } else {
                final int slot = i;
                // Fades the slot out, then renames it for the new page, fades it back in and
                // refreshes its cover and binding.
                group.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Reads `currentPage` when the fade ends, which is after the increment or
                        // decrement above.
                        group.setName(buildCourseName(slot, currentPage));
                        group.addAction(Actions.fadeIn(0.3f));
                        refreshCourseGroup(group);
                        // only a placeholder is shown: load the cached cover or download it
                        DisposableImage image = coverImages.get(group.getName());
                        // Returns when the refreshed cover is already a decoded cover (marked 1);
                        // only placeholders trigger a load.
                        if (image == null || (int) image.getUserObject() != 0) {
                            return;
                        }
                        videoInfoMap = ClassManager.getInstance().getVideoMap(classCode);
                        if (videoInfoMap == null || videoInfoMap.size() == 0) {
                            return;
                        }

                        final String courseName = group.getName();
                        ClassResult.VideoInfo info = videoInfoMap.get(group.getName());
                        if (info != null) {
                            // Uses the same cover path scheme as `onShow`, so a cover fetched
                            // there is found here without downloading again.
                            final File file = new File(videoDirectory + "cover" + File.separator + group.getName() + File.separator + HashUtils.md5(info.getClass_cover()));
                            if (file.exists()) {
                                loadCoverImage(group.getName(), file);
                            } else {
                                // Same temp-then-rename download as in `onShow`, so interrupted
                                // downloads never leave a file at the final path.
                                pendingDownloads.add(NetClient.download(info.getClass_cover(), new File(file.getParentFile().getAbsolutePath() + File.separator + "temp" + File.separator + file.getName()), new NetClient.DownloadListener2() {
                                    @Override
                                    public void onComplete(Downloader.DownloadTask task, File tempFile) {
                                        if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                                            if (tempFile.renameTo(file)) {
                                                loadCoverImage(courseName, file);
                                            }
                                        }
                                    }
                                }));
                            }
                        }
                    }
                })));
            }
        }
    }

    /**
     * Attaches one gesture listener per slot. Long-press asks to delete a downloaded video, tap
     * plays it or gives lock feedback, and touch down/up tint the cover.
     */
    private void addGroupListeners(final Group group) {
        group.addListener(new ActorGestureListener() {
            // light grey tint applied while pressed
            final Color dimColor = new Color(0xCCCCCCFF);

            @Override
            public boolean longPress(final Actor actor, float x, float y) {
                // Deletion is offered only in the three `BUY_DOWNLOAD_*` states listed here; any
                // other state does not consume the long press.
                final VideoDownloadActor userObject = (VideoDownloadActor) actor.getUserObject();
                if (userObject.state == VideoDownloadActor.DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST
                        || userObject.state == VideoDownloadActor.DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST
                        || userObject.state == VideoDownloadActor.DownloadState.BUY_DOWNLOAD_LOCK) {
                    // The file is captured before the dialog opens. If the slot is rebound to
                    // another course before confirmation, the reference check below fails and
                    // nothing is deleted.
                    final File localFile = userObject.localFile;
                    new ConfirmDialogBuilder().setMessage("是否删除该课程？").build().show(VideoCourseScreen.this, new Runnable() {
                        @Override
                        public void run() {
                            // After a successful delete the slot is rebound to the now-missing
                            // file, the course is flagged with `setUpdate(1)`, and `ClassManager`
                            // records the change.
                            if (userObject.localFile == localFile && userObject.localFile.delete()) {
                                userObject.bind(
                                        actor,
                                        videoInfoMap.get(actor.getName()),
                                        userObject.localFile,
                                        userProgress
                                );
                                videoInfoMap.get(actor.getName()).setUpdate(1);
                                ClassManager.getInstance().updateClass(classCode, actor.getName(), true);
                            }
                        }
                    }, null);
                    // Returning true consumes the long press.
                    return true;
                }
                return false;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                final VideoDownloadActor userObject = (VideoDownloadActor) group.getUserObject();
                // Only `BUY_DOWNLOAD_UNLOCK_LATEST` leads to playback. When `isLimited()` is
                // false, an overlay showing `videos/time_not_ok.mp4` is added instead.
                if (userObject.state == VideoDownloadActor.DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST) {
                    if (LearningTimer.getInstance(Gdx.app).isLimited()) {
                        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                            try {
                                // On desktop builds the video file is handed to the operating
                                // system's default opener.
                                Desktop.getDesktop().open(new File(userObject.localFile.getAbsolutePath()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            StringBuilder result = new StringBuilder();
                            // Builds "01", the class id zero-padded to three digits, the last
                            // three characters of the upper-case video id, then "13". For example,
                            // id 7 with a video id ending "012" gives "0100701213".
                            result.append("01").append(classCode.id < 10 ? "00" : classCode.id < 100 ? "0" : "").append(classCode.id).append(userObject.getVideoIdUpper().substring(userObject.getVideoIdUpper().length() - 3)).append(13);
                            ActionReporter.reportAction(result.toString());
                        } catch (Exception e) {

                        }
                        Assets.getInstance().loadAll(R.window.sound.class);
                        AnalyticsTracker.getInstance().events.setUserId(UserInfo.get().getUid());
                        AnalyticsTracker.getInstance().events.trackVideo(userObject.getVideoIdUpper());
                        AnalyticsTracker.getInstance().events.trackDownload(userObject.localFile.getAbsolutePath());
                    } else {
                        addActor(new LoadingOverlay(false, "videos/time_not_ok.mp4"));
                    }
                } else if (userObject.state == VideoDownloadActor.DownloadState.NOT_CAN_DOWNLOAD) {
                    // Starts the lock voice only when the previous one is no longer among the
                    // playing voices, so repeated taps do not stack it.
                    if (getPlayingVoices().contains(voiceMusic, true) == false) {
                        voiceMusic = playSound("music/voice/lvo_lock.mp3", false, 1, 0);
                    }
                }
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Child 0 is the cover image, which is tinted light grey while pressed and reset
                // to white on release.
                group.getChildren().get(0).setColor(dimColor);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                group.getChildren().get(0).setColor(Color.WHITE);
            }
        });
    }

    /**
     * The `currentPage` parameter shadows the field and is reused as the 1-based course number, 6
     * × page + slot + 1, padded to three digits and lower-cased.
     */
    protected String buildCourseName(int coursePosition, int currentPage) {
        String courseName;
        if (classCode == ClassCode.EGZH || classCode == ClassCode.EGEN) {
            // EGEN and EGZH names are "s01so" plus "en" or "zh" plus the number. For example, EGEN
            // slot 2 on page 1 gives 6 + 2 + 1 = 9, which becomes "s01soen009".
            StringBuilder sb = new StringBuilder("s01so");
            if (classCode == ClassCode.EGEN) {
                sb.append("en");
            } else {
                sb.append("zh");
            }
            currentPage = courseGroups.length * currentPage + coursePosition + 1;
            if (currentPage < 10) {
                sb.append("00");
            } else if (currentPage < 100) {
                sb.append("0");
            }
            sb.append(currentPage);
            courseName = sb.toString().toLowerCase();
        } else {
            // Other codes use "l00" plus the code name plus the number. For example, a code named
            // XX, slot 0, page 2 gives "l00XX013", which is lower-cased to "l00xx013".
            StringBuilder sb = new StringBuilder("l00");
            sb.append(classCode.name());
            currentPage = courseGroups.length * currentPage + coursePosition + 1;
            // Numbers of 100 or more get no padding, and four-digit numbers keep all their digits.
            if (currentPage < 10) {
                sb.append("00");
            } else if (currentPage < 100) {
                sb.append("0");
            }
            sb.append(currentPage);
            courseName = sb.toString().toLowerCase();
        }
        return courseName;
    }

    @Override
    public void dispose() {
        // Set first so that cover tasks already queued or running see it and free their pixmaps
        // instead of building textures.
        disposed = true;
        super.dispose();
        Assets.getInstance().unloadAll(R.window.class);
        Assets.getInstance().unloadAll(R.classes.videos.class);
        for (DisposableImage image : coverImages.values()) {
            image.dispose();
        }
        coverImages.clear();

        // Each slot's download actor is disposed along with the screen.
        for (VideoDownloadActor violator : courseItems) {
            violator.dispose();
        }

        // Each cancel is wrapped on its own, so one failing task does not stop the rest from being
        // cancelled.
        for (Downloader.DownloadTask task : pendingDownloads) {
            if (task != null) {
                try {
                    task.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        releaseClassResources();
    }

    @Override
    protected void onHide() {

    }

    @Override
    public void update(Observable observable, Object data) {
        // Only an "update_class" string (any letter case) from `SqljetDatabaseOpenHelper` triggers
        // a reload here; every other notification goes to the superclass.
        if (observable instanceof SqljetDatabaseOpenHelper && data != null && (data instanceof String) && ((String) data).equalsIgnoreCase("update_class")) {
            // The lock covers only submitting the task; the task itself runs later on the
            // executor, outside the lock.
            synchronized (SqljetDatabaseOpenHelper.class) {
                ClassManager.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Same two-step reload as `onShow`: progress is fetched on the executor,
                        // then the map is read and the slots are rebound on the render thread.
                        if (UserInfo.get() != null) {
                            userProgress = LearningRegistry.getInstance().getService().fetchRankList(UserInfo.get().getUid());
                        }
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                videoInfoMap = ClassManager.getInstance().getVideoMap(classCode);
                                pageCount = (int) Math.ceil(videoInfoMap.size() / 6.0f);
                                if (classCode != ClassCode.EGZH) {
                                    pageCount = (int) Math.ceil(videoInfoMap.size() / 6.0f);
                                    pageCount = pageCount > 6 ? pageCount : 6;
                                } else {
                                    pageCount = (int) Math.ceil(videoInfoMap.size() / 6.0f);
                                    pageCount = pageCount > 5 ? pageCount : 5;
                                }
                                // Updates the arrows for the recomputed page count; the indicator
                                // array keeps the length set in `buildUi`.
                                createPageUpdater().run();
                                for (Group group : courseGroups) {
                                    VideoDownloadActor actor = ((VideoDownloadActor) group.getUserObject());
                                    // Slots whose user object is null are skipped rather than
                                    // rebound.
                                    if (actor != null) {
                                        actor.bind(
                                                group,
                                                videoInfoMap == null ? null : videoInfoMap.get(group.getName()),
                                                new File(videoDirectory + group.getName() + File.separator + group.getName() + ".mp4"),
                                                userProgress
                                        );
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } else {
            super.update(observable, data);
        }
    }

    @Override
    protected void showGuide() {
        final Preferences prefs = PreferenceManager.getSettingsPrefs();
        // The guide is shown only when the base screen reports it unfinished and the class-guide
        // preference has not yet been set.
        if (!isGuideDone() && !prefs.getBoolean(PreferenceManager.classGuideKey, false)) {
            // Looks up the group named for page 0, slot 0. Group names change with paging, so it
            // is found only while page 0 is showing.
            final Actor firstBook = getRoot().findActor(buildCourseName(0, 0));
            if (firstBook != null) {
                Vector2 point = firstBook.localToStageCoordinates(new Vector2(0, 0));
                // Centres a 358-unit square on the first tile and converts the tile's
                // bottom-origin stage position into a top-origin y for the overlay.
                guideOverlay = new GuideOverlay(new Vector2((int) (point.x + (firstBook.getWidth() - 358) / 2), (int) (getHeight() - point.y - (firstBook.getHeight() - 358) / 2 - 358)), (Texture) assets.get("main/imgs/halo_small.png"), GuideOverlay.GuideType.CLASS, null);
                guideOverlay.setCallback(new GuideOverlay.ClickCallback() {

                    @Override
                    public void onClick(InputEvent event, float x, float y) {
                        // Flushing persists the flag, so the guide is not shown again on later
                        // visits once it has been clicked.
                        prefs.putBoolean(PreferenceManager.classGuideKey, true);
                        prefs.flush();
                    }
                });
            }
        }
    }
}
