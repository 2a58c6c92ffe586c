package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.bookshelf.LogicScreen;
import com.elrotro.mgarden.bookshelf.VideoCourseScreen;
import com.elrotro.mgarden.data.ActivityResponse;
import com.elrotro.mgarden.data.LaunchADResponse;
import com.elrotro.mgarden.data.MenuResponse;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.data.PrizeBean;
import com.elrotro.mgarden.lesson.chinese.ChineseBaseScene;
import com.elrotro.mgarden.lesson.english.EnglishLessonScreen;
import com.elrotro.mgarden.lesson.math.MathLessonScreen;
import com.elrotro.mgarden.utils.ads.AdManager;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.MenuManager;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.ads.PresetLoader;
import com.elrotro.mgarden.utils.ads.PrizePopupLoader;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GuideOverlay;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.PageView;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;

import java.net.URI;
import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * The main screen: one entry card per subject, its icon and name placed by SceneLayout, and on the
 * second page the video building and the stories. A tap switches to the subject's screen with the
 * fade; Back on this screen leaves the app.
 */
public class MainChannel extends GameStage implements FlaggedChannel, Observer {
    static final SceneLayout[] ENTRIES = {SceneLayout.RZ, SceneLayout.MA, SceneLayout.EN, SceneLayout.LO};
    static final String[] NAMES = {"Hanzi", "Math", "English", "Logic"};
    static final Color[] COLORS = {
            new Color(0xE8574CFF), new Color(0x3D8FD9FF), new Color(0x47A85AFF), new Color(0x8A5CC7FF)
    };
    static final float CARD_SCALE = 0.6f, BUILDING_SCALE = 0.65f;

    private final NativeFont font;
    private boolean started;
    private Group menus;
    private final DisposableImage avatar;
    private CharacterGroup building;

    public MainChannel() {
        // the lessons bundled with the app are unpacked on the first start
        PresetLoader.startPresetSync();
        DisposableImage background = new DisposableImage(R.main.imgs.BG_MAIN_PNG);
        background.setSize(getWidth(), getHeight());
        addActor(background);

        font = new NativeFont();
        font.setSize(72);
        font.setTextColor(Color.WHITE);

        // Two pages slid sideways: the lesson subjects, then the video building and the stories.
        PageView pages = new PageView();
        addActor(pages);
        pages.setPageFactory(new PageView.PageFactory() {
            @Override
            public Actor createPage(int pageNumber, Group scrollPane) {
                return pageNumber == 0 ? createLessonPage() : createVideoPage();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        // The child's avatar: a tap offers the six stock heads.
        avatar = new DisposableImage(avatarRegion(PreferenceManager.getUserPrefs().getString("avatar", "assets://select_head01")));
        avatar.setPosition(getSidePadding() + 24, getHeight() - 24 - avatar.getHeight());
        avatar.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                new AvatarPickerDialog("", new Window.WindowStyle(font, Color.WHITE, null)).show(MainChannel.this);
            }
        });
        addActor(avatar);
    }

    private Group createLessonPage() {
        Group page = new Group();
        for (int i = 0; i < ENTRIES.length; i++) {
            Group entry = createEntry(ENTRIES[i], NAMES[i], COLORS[i]);
            entry.setScale(CARD_SCALE);
            float cardWidth = entry.getWidth() * CARD_SCALE, cardHeight = entry.getHeight() * CARD_SCALE;
            float gap = (DESIGN_WIDTH - 2 * cardWidth) / 3;
            entry.setPosition(getSidePadding() + gap + (i % 2) * (cardWidth + gap),
                    getHeight() / 2 + (i < 2 ? gap / 2 : -gap / 2 - cardHeight));
            page.addActor(entry);
        }
        return page;
    }

    /** The building whose TVs open the video courses, and the story entry beside it. */
    private Group createVideoPage() {
        Group page = new Group();
        building = new CharacterGroup();
        building.setScale(BUILDING_SCALE);
        building.setListener(new CharacterGroup.SelectListener() {
            @Override
            public void onSelect(ClassManager.ClassCode classCode) {
                ScreenTransition.switchScreen(MainChannel.this, new VideoCourseScreen(classCode), null);
            }
        });
        Group story = createEntry(SceneLayout.STORY, "Story", new Color(0xE0913AFF));
        story.setScale(CARD_SCALE);
        float buildingWidth = building.getWidth() * BUILDING_SCALE, cardWidth = story.getWidth() * CARD_SCALE;
        float gap = (DESIGN_WIDTH - buildingWidth - cardWidth) / 3;
        building.setPosition(getSidePadding() + gap, (getHeight() - building.getHeight() * BUILDING_SCALE) / 2);
        story.setPosition(getSidePadding() + 2 * gap + buildingWidth, (getHeight() - story.getHeight() * CARD_SCALE) / 2);
        page.addActor(building);
        page.addActor(story);
        return page;
    }

    /** The stock head of an avatar address "assets://select_head0N". */
    private static TextureRegion avatarRegion(String avatar) {
        TextureAtlas atlas = Assets.getInstance().get("main/imgs/avatar.atlas");
        TextureRegion region = atlas.findRegion(avatar.substring(avatar.lastIndexOf('/') + 1));
        return region != null ? region : atlas.findRegion("select_head01");
    }

    @Override
    public void loadAvatar(URI uri) {
        avatar.setDrawable(new TextureRegionDrawable(avatarRegion(uri.toString())));
    }

    private Group createEntry(final SceneLayout layout, String name, Color color) {
        Group entry = new Group();
        entry.setName(layout.name());
        DisposableImage card = new DisposableImage(R.main.imgs.ENTRY_CARD_PNG);
        card.setSize(880, 300);
        card.setColor(color);
        entry.setSize(card.getWidth(), card.getHeight());
        entry.addActor(card);

        DisposableImage icon = new DisposableImage(R.main.imgs.IC_ENTRY_PNG);
        icon.setColor(color.cpy().mul(0.6f, 0.6f, 0.6f, 1));
        icon.setPosition(layout.iconPos.x - icon.getWidth() / 2, layout.iconPos.y - icon.getHeight() / 2);
        entry.addActor(icon);

        NativeLabel label = new NativeLabel(name, font);
        label.setPosition(layout.labelPos.x - label.getWidth() / 2, layout.labelPos.y - label.getHeight() / 2);
        label.setTouchable(Touchable.disabled);
        entry.addActor(label);

        entry.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openEntry(layout);
            }
        });
        return entry;
    }

    /**
     * Switches to the screen of the entry; an entry without a screen does nothing. Math and Logic
     * first ask for the study level: closing the dialog, changed or not, opens the screen. Stories
     * play in the platform's story player.
     */
    public boolean openEntry(final SceneLayout layout) {
        if (layout == SceneLayout.STORY) {
            LearningRegistry.getInstance().getService().openStories();
            return true;
        }
        if ((layout == SceneLayout.MA || layout == SceneLayout.LO) && UserInfo.get() != null) {
            LevelSelectDialog dialog = new LevelSelectDialog(layout == SceneLayout.MA ? ClassManager.ClassCode.MA : ClassManager.ClassCode.LO);
            dialog.setOnClose(new Runnable() {
                @Override
                public void run() {
                    ScreenTransition.switchScreen(MainChannel.this, createScreen(layout), null);
                }
            });
            addActor(dialog);
            return true;
        }
        return ScreenTransition.switchScreen(this, createScreen(layout), null);
    }

    /** The screen of the subject that an entry opens. */
    protected GameStage createScreen(SceneLayout layout) {
        switch (layout) {
            case RZ:
                return new ChineseBaseScene();
            case MA:
                return new MathLessonScreen();
            case EN:
                return new EnglishLessonScreen();
            case LO:
                return new LogicScreen();
            default:
                return null;
        }
    }

    /**
     * The first time the main screen shows: the version check, the slide guide (once), the
     * launch ad, a due popup ad (and
     * the later ones of AdManager's timer) and the beginner coupon; the requests refresh them.
     */
    @Override
    protected void onShow() {
        building.startIdleSpeech();
        if (started) {
            return;
        }
        started = true;
        VersionUpdateDialog.checkVersion(this, false, null);
        if (!PreferenceManager.getSettingsPrefs().getBoolean(PreferenceManager.mainSlideGuideKey, false)) {
            Texture target = Assets.getInstance().get("main/imgs/slide_guide.png");
            final GuideOverlay guide = new GuideOverlay(new Vector2((getWidth() - target.getWidth()) / 2,
                    (getHeight() - target.getHeight()) / 2), target, GuideOverlay.GuideType.MAIN_SLIDE, null);
            // The first tap closes the slide guide; dismiss records it as seen.
            guide.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    guide.dismiss();
                }
            });
            addActor(guide);
        }
        AdManager ads = AdManager.getInstance();
        ads.addObserver(this);
        ads.loadLaunchAd(new AdManager.LaunchAdListener() {
            @Override
            public void onLaunchAdLoaded(LaunchADResponse.LaunchADInfo info) {
                if (info != null) {
                    show(info.getLocalPath(), info.getAd_url(), info.getOpen_mode());
                }
            }
        });
        UserInfo user = UserInfo.get();
        if (user == null) {
            return;
        }
        ads.loadPopupAd(new AdManager.PopupAdListener() {
            @Override
            public void onPopupAdLoaded(PopupADResponse.PopupADInfo info) {
                update(null, info);
            }
        }, user.getUid());
        ads.loadCoupon(new AdManager.CouponListener() {
            @Override
            public void onCouponLoaded(ActivityResponse.CouponBean info) {
                if (info != null) {
                    show(info.getLocalImgPath(), null, 0);
                }
            }
        }, user.getUid());
        ads.requestLaunchAd();
        ads.requestPopupAd();
        ads.requestBeginnerCoupon(user.getUid(), user.getToken());
        MenuManager.getInstance().addObserver(this);
        MenuManager.getInstance().loadMenus(user.getUid());
        showMenus();
        PrizePopupLoader.getInstance().addObserver(this);
        PrizePopupLoader.getInstance().refreshIfDue();
    }

    /** The server's menu icons that are shown and downloaded, at their places; a tap opens the link. */
    private void showMenus() {
        MenuManager.getInstance().getVisibleMenus(new MenuManager.MenuListener() {
            @Override
            public void onMenusLoaded(final Array<MenuResponse.Menu> list) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (menus != null) {
                            menus.remove();
                        }
                        menus = new Group();
                        for (final MenuResponse.Menu menu : list) {
                            DisposableImage icon = new DisposableImage(menu.getIconSavePath());
                            icon.setPosition(getSidePadding() + menu.getPositionX(), getHeight() - menu.getPositionY() - icon.getHeight());
                            icon.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    if (menu.getClickUrl() != null && menu.getClickUrl().length() > 0) {
                                        LearningRegistry.getInstance().getService().openInBrowser(Gdx.app, menu.getClickUrl());
                                    }
                                }
                            });
                            menus.addActor(icon);
                        }
                        addActor(menus);
                    }
                });
            }
        }, UserInfo.get().getUid());
    }

    /**
     * A popup ad from AdManager's timer (or from loadPopupAd), shown while this screen is shown;
     * a new menu icon; the prize popup; the beginner coupon once its image is saved, unless taken.
     */
    @Override
    public void update(Observable observable, final Object info) {
        if (observable instanceof MenuManager) {
            showMenus();
        } else if (info instanceof PrizeBean && ((PrizeBean) info).getSaveImgPath() != null) {
            show(((PrizeBean) info).getSaveImgPath(), null, 0);
        } else if (info instanceof ActivityResponse.CouponBean && ((ActivityResponse.CouponBean) info).getIsGet() == 0) {
            show(((ActivityResponse.CouponBean) info).getLocalImgPath(), null, 0);
        }
        if (info instanceof PopupADResponse.PopupADInfo) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // loadPopupAd hands on a due ad; one that AdManager announces (downloaded, or
                    // from its timer) waits until one is due.
                    if (AnalyticsTracker.getInstance().getCurrentStage() == MainChannel.this
                            && (observable == null || popupDue((PopupADResponse.PopupADInfo) info))) {
                        AdPopup popup = new AdPopup((PopupADResponse.PopupADInfo) info);
                        addActor(popup);
                        popup.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.3f), Actions.alpha(1, 0.3f)));
                    }
                }
            });
        }
    }

    /** Whether AdManager's next popup time has passed; if so the shown ad's interval (minutes) sets the next. */
    private static boolean popupDue(PopupADResponse.PopupADInfo info) {
        long now = System.currentTimeMillis();
        if (AdManager.nextPopupAdTime > now) {
            return false;
        }
        AdManager.nextPopupAdTime = now + info.getInterval_time() * 60 * 1000;
        AdManager.saveNextPopupAdTime();
        return true;
    }

    /** An ad or coupon image; a tap opens its link as the popup ads do (mode 0 in the browser). */
    private void show(final String path, final String url, final int openMode) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                new ImagePopup(MainChannel.this, path, url == null || url.length() == 0 ? null : new Runnable() {
                    @Override
                    public void run() {
                        if (openMode == 0) {
                            LearningRegistry.getInstance().getService().openInBrowser(Gdx.app, url);
                        } else {
                            LearningRegistry.getInstance().getService().openUrl(url);
                        }
                    }
                });
            }
        });
    }

    /** Leaving the main screen stops the TVs' idle loop. */
    @Override
    public void refresh() {
        building.preloadVoices();
    }

    @Override
    public void onBack() {
        Gdx.app.exit();
    }

    @Override
    public void dispose() {
        AdManager.getInstance().deleteObserver(this);
        MenuManager.getInstance().deleteObserver(this);
        PrizePopupLoader.getInstance().deleteObserver(this);
        super.dispose();
        font.dispose();
    }
}
