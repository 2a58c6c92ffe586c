/*
 * Shows one lesson as a scene2d card: a Spine animation, a number label that follows the
 * skeleton's "num" bone, and a star rating bar. updateState works out a DownloadState from the
 * course's class map, payment data, parent-lock bits or the play index, and whether the lesson's
 * .dex file is on disk. setState turns that state into an animation, tint and visibility. Taps and
 * long presses act on the current state: they shake the card, play a voice prompt, start a
 * purchase or a download, open the lesson, or delete its files. onReady or updateState must set
 * the course before a tap or delete uses it.
 */
package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.Bone;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.dialog.ConfirmDialog;
import com.elrotro.mgarden.video.ConfirmDialogBuilder;
import com.elrotro.mgarden.utils.ads.ActionReporter;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.ads.LockBits;
import com.elrotro.mgarden.utils.ads.ZipUtils;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.widgets.AnimationGroup;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.StarRating;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LessonCard extends Group implements Disposable, ClassDownloadWidget.Target {
    /**
     * Each lesson is stored under this folder in a sub-folder named after the card (getName()).
     * The .dex file and the deleted tree are both found from this path.
     */
    private static final String classesDir = LearningRegistry.getInstance().getService()
            .getRootPath() + "classes" + File.separator;
    private static final Color lockedColor = new Color(-1667457793);
    /**
     * Static, so every card shares the last voice prompt it started. A tap plays a new prompt only
     * when this one is no longer among the stage's playing sounds.
     */
    private static Music voiceMusic;
    /**
     * Package-private and read by the tap and long-press handlers. setState is the only method
     * here that changes it.
     */
    DownloadState state;
    StarRating ratingBar;
    private ClassManager.ClassCode course;
    private AnimationGroup animation;
    private float offsetY;
    private float offsetX;
    private NumberLabel numberImage;
    private Bone numberBone;

    /**
     * The number label is centred here at first. act later moves it onto the "num" bone every
     * frame, if that bone exists.
     */
    public LessonCard(AnimationGroup animation, int number, String prefix, String atlas, float offsetY, float offsetX, float scale) {
        this.animation = animation;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
        setSize(animation.getWidth(), animation.getHeight());
        numberImage = new NumberLabel((TextureAtlas) Assets.getInstance().get(atlas), number, prefix);
        numberImage.setPosition((getWidth() - numberImage.getWidth()) / 2, (getHeight() - numberImage.getHeight()) / 2);
        numberBone = animation.getAnimation().getSkeleton().findBone("num");
        addActor(animation);
        addActor(numberImage);
        setScale(scale);
        setOrigin(Align.center);

        // The listener reads state and course only when an event fires, so it can be attached
        // before either is set.
        addGestureListener();

        ratingBar = new StarRating((Texture) Assets.getInstance().get("main/imgs/rating_bar_null.png"), (Texture) Assets.getInstance().get("main/imgs/rating_bar_full.png"));
        ratingBar.setX((getWidth() - ratingBar.getWidth()) / 2);
        addActor(ratingBar);
        // setState touches ratingBar, numberImage and animation, so it must run after all three
        // are built. Every new card starts as UNBUY until updateState runs.
        setState(DownloadState.UNBUY);
    }

    @Override
    public void dispose() {
        clear();
    }

    private void addGestureListener() {
        addListener(new ActorGestureListener() {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                // A delete is offered only in states that mean the lesson has been bought and
                // downloaded. Returning true consumes the long press; returning false lets other
                // listeners see it.
                if (state == DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST || state == DownloadState.BUY_DOWNLOAD_LOCK|| state == DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                    new ConfirmDialogBuilder()
                            .message("是否删除该课程？")
                            .build()
                            .show((GameStage) getStage(), new Runnable() {
                                @Override
                                public void run() {
                                    // Runs only if the user confirms the dialog. If the folder is
                                    // missing, nothing changes: the state and the update flags
                                    // stay as they are.
                                    File file = new File(classesDir + getName());
                                    if (file.exists() && file.isDirectory()) {
                                        ZipUtils.deleteTree(file);
                                        // Deleting keeps the lock status and only drops the
                                        // downloaded part: an unlocked lesson becomes
                                        // BUY_UNDOWNLOAD_UNLOCK and a locked one becomes
                                        // BUY_UNDOWNLOAD_LOCK.
                                        if (getState() == DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST||state==DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                                            setState(DownloadState.BUY_UNDOWNLOAD_UNLOCK);
                                        } else {
                                            setState(DownloadState.BUY_UNDOWNLOAD_LOCK);
                                        }
                                        ClassResult.ClassInfo classInfo = ClassManager.getInstance().getClassMap(course).get(getName());
                                        // Both update flags are set to 1. If the file comes back,
                                        // updateState will then choose
                                        // BUY_DOWNLOAD_UNLOCK_NOLATEST rather than the latest
                                        // state.
                                        classInfo.setDex_update(1);
                                        classInfo.setZip_update(1);
                                        ClassManager.getInstance().updateClass(course, getName(), true);
                                    }
                                }

                            }, null);
                    return true;
                }
                return false;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                final GameStage stage = (GameStage) getStage();
                // While a BaseScreen2 stage reports it is not ready, every tap is ignored.
                if (stage != null && stage instanceof BaseScreen2 && !((BaseScreen2) stage).isReady()) {
                    return;
                }
                switch (state) {
                    case UNBUY:
                        // The shake runs only when the card has no running action, so fast taps do
                        // not stack rotations. Each pass turns -8, +16 and -8 degrees, which ends
                        // back at 0, and it repeats 3 times.
                        if (getActions().size < 1) {
                            addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
                        }
                        if (!stage.getPlayingSounds().contains(voiceMusic,true)) {
                            voiceMusic = stage.playVoice("music/voice/lvo_unpay.mp3", false, 1, 0);
                        }
                        // The purchase Runnable marks the stage busy before calling purchase, so
                        // the stage is flagged before the purchase flow starts.
                        getStage().addActor(new DialogPanel(new Runnable() {
                            @Override
                            public void run() {
                                ((GameStage) getStage()).setBusy(true);
                                LearningRegistry.getInstance().getService().purchase(Gdx.app, "1");
                            }
                        }));
                        break;
                    case NOT_CAN_DOWNLOAD://数据异常
                        if (getActions().size < 1) {
                            addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
                        }
                        if (!stage.getPlayingSounds().contains(voiceMusic,true)) {
                            voiceMusic = stage.playVoice("music/voice/lvo_lock.mp3", false, 1, 0);
                        }
                        break;
                    case BUY_UNDOWNLOAD_UNLOCK://已解锁，未下载
                    case BUY_DOWNLOAD_UNLOCK_NOLATEST://已解锁,下载，非最新
                        // The free space must be at least 100, as the platform service reports it,
                        // before a download starts. Otherwise the card plays a prompt, shows a
                        // dialog and shakes, and this shake is not guarded against a running
                        // action.
                        if (LearningRegistry.getInstance().getService().getFreeSpace() < 100) {
                            if (!stage.getPlayingSounds().contains(voiceMusic,true)) {
                                voiceMusic = stage.playVoice("music/voice/lvo_space_lack.mp3", false, 1, 0);
                            }
                            new ConfirmDialog((GameStage) getStage(), "空间不足", "系统空间不足，建议您\n\n清理后再来下载",
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                            addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
                            break;
                        }
                        // The download widget is given the course and this card as its
                        // ClassDownloadWidget.Target.
                        new ClassDownloadWidget(course, LessonCard.this);
                        break;
                    case BUY_DOWNLOAD_UNLOCK_LATEST://已解锁，下载，最新
                        // Everything in the callback waits until the "idle" animation has played
                        // once.
                        animation.playAnimationThen("idle", false, new Runnable() {
                            @Override
                            public void run() {
                                // The card's place in the screen's cards array is saved as the
                                // course's current play index.
                                int asIndex = ((BaseScreen2) getStage()).cards.indexOf(LessonCard.this, true);
                                GameSettings.getInstance().setCurrentPlay(course, asIndex);
                                animation.playAnimation("idle3", false);
                                stage.setBusy(true);
                                try {
                                    com.badlogic.gdx.utils.StringBuilder stringBuilder = new com.badlogic.gdx.utils.StringBuilder();

                                    stringBuilder.append("01");
                                    // Pads the course id to three digits: id 7 gives "007", 42
                                    // gives "042", 123 gives "123". With the last three characters
                                    // of the name and "13", id 7 and a name ending "012" report
                                    // "0100701213".
                                    stringBuilder.append(course.id < 10 ? "00" : (course.id < 100 ? "0" : "") );
                                    stringBuilder.append(course.id);
                                    stringBuilder.append(getName().substring(getName().length() - 3));
                                    stringBuilder.append(13);
                                    ActionReporter.reportAction(stringBuilder.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                LearningRegistry.getInstance().getService().recordOpen(getName());
                            }
                        });
                        break;
                    case BUY_UNDOWNLOAD_LOCK://未解锁
                        if (getActions().size < 1) {
                            addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
                        }
                        if (!stage.getPlayingSounds().contains(voiceMusic,true)) {
                            voiceMusic = stage.playVoice("music/voice/lvo_lock_4.mp3", false, 1, 0);
                        }
                        break;
                }
            }
        });
    }

    public void onReady(ClassManager.ClassCode course) {
        this.course = course;
    }

    public DownloadState getState() {
        return state;
    }

    /**
     * infoMap may be null. Then the rating is left as it was and only the state is worked out
     * again.
     */
    public void updateState(ClassManager.ClassCode course, Map<String, List<Map<String, String>>> infoMap, int asIndex) {
        this.course = course;
        ClassResult.ClassInfo classInfo = ClassManager.getInstance().getClassMap(course).get(getName());
        if (classInfo != null)
            try {
                // A class not marked as paid is marked paid here if the application listener is an
                // AnalyticsTracker whose paid list holds the upper-cased card name. The check runs
                // only while Gdx.app exists.
                if (1 != classInfo.getIs_pay() && Gdx.app != null) {
                    ApplicationListener al = Gdx.app.getApplicationListener();
                    if (al != null && al instanceof AnalyticsTracker) {
                        if (((AnalyticsTracker) al).getPaidClasses().contains(("" + getName()).toUpperCase())) {
                            classInfo.setIs_pay(1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (infoMap != null) {
            List<Map<String, String>> arrayList = infoMap.get("cls");
            if (arrayList != null) {
                // Only the first entry whose u_cls_id equals the name, ignoring case, is used. Its
                // total exp is divided by 3200, so 1600 gives a fraction of 0.5.
                for (Map<String, String> map : arrayList) {
                    if (map.get("u_cls_id").equalsIgnoreCase(getName())) {
                        if (map.get("u_cls_current_total_exp") != null)
                            ratingBar.setFraction(Integer.parseInt(map.get("u_cls_current_total_exp")) / 3200f);
                        break;
                    }
                }
            }
        }
        // Without class info or a non-empty zip URL, the card falls to NOT_CAN_DOWNLOAD whatever
        // it has paid or downloaded.
        if (classInfo != null && classInfo.getZip_url() != null && classInfo.getZip_url().length() != 0) {
            File file = new File(classesDir + getName() + "/" + getName() + ".dex");
            // The lesson position is the integer after the first five characters of the name. For
            // example, a name with a five-character prefix followed by "4" gives position 4.
            int nPos = Integer.parseInt(getName().substring(5));
            if (1 == classInfo.getIs_pay()) {
                // Parent mode is a boolean preference keyed by the user id plus the course name,
                // and it is false by default.
                boolean bParentMode = Gdx.app.getPreferences("isPrntLockOpen").getBoolean(UserInfo.get().getUid() + course.name(), false);
                byte[] bBytes = bParentMode ? LockBits.loadLockBytes(Gdx.app, course, UserInfo.get().getUid()) : null;

                // In parent mode, position n is unlocked when bit n-1 of the stored lock bytes is
                // set. Otherwise positions up to asIndex+1 are open: with asIndex 2, positions 1
                // to 3 are unlocked and 4 is locked.
                boolean bUnlocked = bParentMode ? LockBits.isBitSet(bBytes, nPos - 1) :
                       (0 == asIndex && 1 == nPos) || nPos <= asIndex + 1;
                if (bUnlocked) {
                    if (file.exists()) {
                        // A present .dex counts as latest only when both the zip and dex update
                        // flags are 0.
                        if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {//已是最新
                            setState(DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST);
                        } else {//有更新
                            setState(DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
                        }
                    } else {
                        setState(DownloadState.BUY_UNDOWNLOAD_UNLOCK);
                    }
                } else {//未解锁
                    setState(DownloadState.BUY_UNDOWNLOAD_LOCK);
                }
            } else {
                setState(DownloadState.UNBUY);
            }
        } else {//数据异常
            setState(DownloadState.NOT_CAN_DOWNLOAD);
        }
    }

    public void setState(DownloadState state) {
        // Every call first resets the shared look (rating hidden, white tint, number hidden), so
        // each case sets only what differs.
        this.state = state;
        ratingBar.setVisible(false);
        animation.getAnimation().setColor(Color.WHITE);
        numberImage.setColor(Color.WHITE);
        numberImage.setVisible(false);
        switch (state) {
            case UNBUY://未购买
                animation.playAnimation("idle5", false);
                animation.getAnimation().setColor(lockedColor);
                break;
            case NOT_CAN_DOWNLOAD://数据异常
                animation.playAnimation("idle2", false);
                break;
            // There is no break here: BUY_DOWNLOAD_LOCK shows the tinted number and then falls
            // through to play "idle6" like BUY_UNDOWNLOAD_LOCK.
            case BUY_DOWNLOAD_LOCK://已下载，未解锁
                numberImage.setColor(lockedColor);
                numberImage.setVisible(true);
            case BUY_UNDOWNLOAD_LOCK://未解锁
                animation.playAnimation("idle6", false);
                break;
            case BUY_UNDOWNLOAD_UNLOCK://已解锁，未下载
            // An outdated download looks the same as one not yet downloaded: tinted animation and
            // number, with the rating shown.
            case BUY_DOWNLOAD_UNLOCK_NOLATEST://已解锁，下载，非最新
                ratingBar.setVisible(true);
                animation.playAnimation("idle3", false);
                animation.getAnimation().setColor(lockedColor);
                numberImage.setColor(lockedColor);
                numberImage.setVisible(true);
                break;
            // Only the latest downloaded state shows the number and the animation untinted.
            case BUY_DOWNLOAD_UNLOCK_LATEST://已解锁，下载，最新
                animation.playAnimation("idle3", false);
                numberImage.setVisible(true);
                ratingBar.setVisible(true);
                break;

        }
    }

    /**
     * Copies the bone's scale and rotation to the number label each frame, so the label follows
     * the skeleton. The label is centred horizontally on the card, plus the offsets.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        // If the skeleton has no "num" bone, the label stays where the constructor put it.
        if (numberBone == null) {
            return;
        }
        numberImage.setScale(numberBone.getScaleX(), numberBone.getScaleY());
        numberImage.setRotation(numberBone.getRotation());
        numberImage.setPosition(numberBone.getX() + getWidth() / 2 + offsetX, numberBone.getY() + offsetY, Align.center);
    }

    /**
     * updateState and the delete flow set these states, setState renders them, and tap decides its
     * reaction from them.
     */
    public enum DownloadState {
        NOT_CAN_DOWNLOAD,//数据异常
        BUY_DOWNLOAD_UNLOCK_LATEST,//已解锁，下载，最新
        BUY_UNDOWNLOAD_UNLOCK,//已解锁，未下载
        BUY_UNDOWNLOAD_LOCK,//未解锁
        BUY_DOWNLOAD_LOCK,//已下载，未解锁
        UNBUY,//未购买
        BUY_DOWNLOAD_UNLOCK_NOLATEST,//已解锁，下载，非最新
        PARENTS_UNLOCK,
        PARENTS_LOCK,
    }
}
