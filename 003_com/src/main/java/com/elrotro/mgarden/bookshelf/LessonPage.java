package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.bookshelf.LessonCard.DownloadState;
import com.elrotro.mgarden.dialog.ConfirmDialog;
import com.elrotro.mgarden.utils.ads.ActionReporter;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.ads.LockBits;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;

/**
 * One lesson as a page of chapter cards (ch1..chN). Its state comes from the class list, the
 * lesson's files and the user's progress, by the rules of LessonCard.updateState; a tap on a card
 * does what that state allows (buy, download, say it is locked, or open the lesson).
 * Subclasses build the page through hooks that stand under two names each (addBackground /
 * addBackdrop, addCharacters / buildCards, showTitle / setupHud, layoutCards / initCards,
 * loadPageAudio / onLayoutReady, startPage / loadProgressAsync); both names run.
 */
public class LessonPage extends Group implements Disposable, ClassDownloadWidget.Target {
    /** Images that decorate the English screen's header. */
    public static Array<String> decorTextures = Array.with("classes/enlish/imgs/rgb4444_bg_prospect.png");

    protected final GameStage stage;
    protected final ClassManager.ClassCode classCode;
    protected final NativeFont font;
    /** Where the chapter cards of lessons 1-12 stand (y from the top) and the Spine file of each. */
    protected Array<Vector2> cardPositions = Array.with(new Vector2(100, 330), new Vector2(300, 250),
            new Vector2(500, 330), new Vector2(700, 250), new Vector2(900, 330), new Vector2(1100, 250));
    protected Array<String> cardImages = Array.with("classes/enlish/anims/1_12_jushi.json",
            "classes/enlish/anims/1_12_duihua.json", "classes/enlish/anims/1_12_gushishu.json",
            "classes/enlish/anims/1_12_xuedanci.json", "classes/enlish/anims/1_12_fuxi.json",
            "classes/enlish/anims/1_12_changge.json");
    /** The Spine files of the four cards of lessons 13-36. */
    protected Array<String> fallbackCardImages = Array.with("classes/enlish/anims/13_36_jushiduihua.json",
            "classes/enlish/anims/13_36_tinggushidanci.json", "classes/enlish/anims/13_36_zimuduxie.json",
            "classes/enlish/anims/1_12_changge.json");
    protected Array<LessonCard2> cardList = new Array<LessonCard2>();
    protected Array<LessonCard2> cards = cardList;
    /** The page's state, given to every card (two names, one value). */
    protected DownloadState downloadCallback = DownloadState.NOT_CAN_DOWNLOAD;
    protected DownloadState cardAction = downloadCallback;
    protected DisposableImage titleImage;
    protected DisposableImage contentImage;
    protected Sound titleSound;
    protected EventListener cardListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (event.getListenerActor() instanceof LessonCard2) {
                onCardTapped((LessonCard2) event.getListenerActor());
            }
        }
    };
    /** Progress index up to which the chapters are open (setStateByIndex). */
    private int chapterIndex;

    public LessonPage(GameStage stage, String name, ClassManager.ClassCode code, NativeFont font) {
        this.stage = stage;
        this.classCode = code;
        this.font = font;
        setName(name);
        setSize(stage.getWidth(), stage.getHeight());
        addBackground();
        addCharacters();
        showTitle();
        showContent();
    }

    // ------------ build hooks (each under its two names)

    public void addBackground() {
        addBackdrop();
    }

    protected void addBackdrop() {
    }

    protected void addCharacters() {
        buildCards();
    }

    protected void buildCards() {
    }

    protected void showTitle() {
        setupHud();
    }

    protected void setupHud() {
    }

    protected void showContent() {
    }

    protected void layoutCards() {
        initCards();
    }

    protected void initCards() {
    }

    /** The page is the shown one: its sounds load. */
    public void loadPageAudio() {
        onLayoutReady();
    }

    public void onLayoutReady() {
    }

    /** Another page is shown: this page resets and releases its sounds. */
    public void startPage() {
        loadProgressAsync();
    }

    public void loadProgressAsync() {
        for (LessonCard2 card : cardList) {
            card.stopAudio();
        }
    }

    // ------------ state

    /**
     * Sets the page's state as LessonCard.updateState does: no package URL means nothing to get;
     * a paid lesson is open when its number is at most one past the last one completed (or, with
     * the parent lock on, when its lock bit is set), downloaded when its .dex is there and latest
     * when neither part has an update. The chapters open up to the last one completed.
     */
    public void refresh(ClassManager.ClassCode code, Map<String, List<Map<String, String>>> progress, int unlockSize) {
        ClassResult.ClassInfo info = ClassManager.getInstance().getClassMap(code).get(getName());
        int number = Integer.parseInt(getName().substring(getName().length() - 3));
        DownloadState state;
        if (info == null || info.getZip_url() == null || info.getZip_url().length() == 0) {
            state = DownloadState.NOT_CAN_DOWNLOAD;
        } else if (1 != info.getIs_pay() && !AnalyticsTracker.getInstance().getPaidClasses().contains(getName().toUpperCase())) {
            state = DownloadState.UNBUY;
        } else {
            String uid = UserInfo.get() == null ? "" : UserInfo.get().getUid();
            boolean parentMode = Gdx.app.getPreferences("isPrntLockOpen").getBoolean(uid + code.name(), false);
            boolean unlocked = parentMode
                    ? LockBits.isBitSet(LockBits.loadLockBytes(Gdx.app, code, uid), number - 1)
                    : number <= unlockSize + 1;
            boolean downloaded = new File(LearningRegistry.getInstance().getService().getRootPath() + "classes"
                    + File.separator + getName() + File.separator + getName() + ".dex").exists();
            if (!unlocked) {
                state = downloaded ? DownloadState.BUY_DOWNLOAD_LOCK : DownloadState.BUY_UNDOWNLOAD_LOCK;
            } else if (!downloaded) {
                state = DownloadState.BUY_UNDOWNLOAD_UNLOCK;
            } else if (info.getZip_update() == 0 && info.getDex_update() == 0) {
                state = DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST;
            } else {
                state = DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
            }
        }
        setState(state, completedChapters(progress));
    }

    /** Math's level mode: the pages before currIndex stay as they are, the state is by index. */
    public void updateStatus(ClassManager.ClassCode code, int unitIndex, int currIndex) {
        int chapters = chapterIndex;
        refresh(code, null, Math.max(unitIndex, currIndex));
        setState(downloadCallback, chapters);
    }

    private int completedChapters(Map<String, List<Map<String, String>>> progress) {
        int last = 0;
        List<Map<String, String>> rows = progress == null ? null : progress.get("ch");
        if (rows != null) {
            for (Map<String, String> row : rows) {
                String ch = row.get("u_ch_id");
                if (getName().equalsIgnoreCase(row.get("u_cls_id")) && "1".equals(row.get("u_ch_is_comp")) && ch != null) {
                    try {
                        last = Math.max(last, Integer.parseInt(ch.replaceAll("\\D", "")));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return last;
    }

    protected void setState(DownloadState state, int chapterIndex) {
        downloadCallback = state;
        cardAction = state;
        this.chapterIndex = chapterIndex;
        for (LessonCard2 card : cardList) {
            card.setStateByIndex(state, chapterIndex);
        }
        if (stage instanceof LevelScreen) {
            ((LevelScreen) stage).setPageCallback(getName(), state);
        }
    }

    public DownloadState getState() {
        return downloadCallback;
    }

    /** The state after a download, the chapters open as before. */
    public void setState(DownloadState state) {
        setState(state, chapterIndex);
    }

    // ------------ taps

    protected void onCardTapped(final LessonCard2 card) {
        switch (card.getDownloadState()) {
            case UNBUY:
                shake(card);
                stage.playVoice("music/voice/lvo_unpay.mp3", false, 1, 0);
                stage.addActor(new DialogPanel(new Runnable() {
                    @Override
                    public void run() {
                        stage.setBusy(true);
                        LearningRegistry.getInstance().getService().purchase(Gdx.app, "1");
                    }
                }));
                break;
            case BUY_DOWNLOAD_UNLOCK_LATEST:
                card.playAnimation(new Runnable() {
                    @Override
                    public void run() {
                        openLesson(card);
                    }
                });
                break;
            case BUY_UNDOWNLOAD_UNLOCK:
            case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                // as on the lesson map: too little space says so, else the lesson downloads
                if (LearningRegistry.getInstance().getService().getFreeSpace() < 100) {
                    shake(card);
                    stage.playVoice("music/voice/lvo_space_lack.mp3", false, 1, 0);
                    new ConfirmDialog(stage, "空间不足", "系统空间不足，建议您\n\n清理后再来下载", null);
                } else {
                    new ClassDownloadWidget(classCode, this);
                }
                break;
            case NOT_CAN_DOWNLOAD:
                shake(card);
                stage.playVoice("music/voice/lvo_lock.mp3", false, 1, 0);
                break;
            default:
                shake(card);
                stage.playVoice("music/voice/lvo_lock_4.mp3", false, 1, 0);
        }
    }

    /** Opens the lesson at the tapped chapter, as LessonCard does for a whole lesson. */
    protected void openLesson(LessonCard2 card) {
        int number = Integer.parseInt(getName().substring(getName().length() - 3));
        GameSettings.getInstance().setCurrentPlay(classCode, number - 1);
        try {
            ActionReporter.reportAction("01" + (classCode.id < 10 ? "00" : classCode.id < 100 ? "0" : "")
                    + classCode.id + getName().substring(getName().length() - 3) + 13);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LearningRegistry.getInstance().getService().recordOpen(getName(), Integer.parseInt(card.getName().substring(2)) - 1);
    }

    private static void shake(LessonCard2 card) {
        if (card.getActions().size < 1) {
            card.addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f),
                    Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
        }
    }

    @Override
    public void dispose() {
        for (LessonCard2 card : cardList) {
            card.dispose();
        }
    }
}
