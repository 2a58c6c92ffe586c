/*
 * Builds a single lesson page. Its lesson number comes from the last three digits of the page
 * name, and its title voice comes from the last two. Static tables are filled once and then shared
 * by all pages: a clip table keyed by lesson and slot, far and near background paths, and slot
 * coordinates for five-card and four-card layouts. buildCards uses the lesson number to choose a
 * layout and one clip per slot, storing the ClipInfo on each card. onLayoutReady queues the title
 * voice, the per-card narrations and extra narrations for lessons 13 and up. loadProgressAsync
 * unloads that same set, so load and unload stay paired.
 */
package com.elrotro.mgarden.lesson.chinese;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.elrotro.mgarden.bookshelf.LessonCard2;
import com.elrotro.mgarden.bookshelf.LessonPage;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;

import net.mwplay.nativefont.NativeFont;

public class ChineseLessonScene extends LessonPage {
    /**
     * Four far-background paths per list. ChineseBaseScene shuffles them, and a page takes entry
     * lessonNumber % size.
     */
    public static Array<String> farBackgrounds = new Array<String>(4);
    public static Array<String> nearBackgrounds = new Array<String>(4);
    /**
     * The x values are measured from the left and the y values from the top. buildCards converts y
     * with getHeight() - y, and the alternating 578/492 gives a zigzag row of cards.
     */
    static Array<Vector2> fiveSlotPositions = new Array<Vector2>(5);
    /**
     * The same zigzag with four slots, shifted right by 108 so the row stays centred.
     */
    static Array<Vector2> fourSlotPositions = new Array<Vector2>(4);
    // Keyed by the lesson number followed by the 1-based card slot.
    public static ArrayMap<String, ClipInfo> clipsByKey = new ArrayMap<String, ClipInfo>();

    /**
     * Holds the animation file, the animation name inside it, and the narration sound for one
     * card.
     */
    public static class ClipInfo {
        public String animPath;
        public String animName;
        public String soundPath;

        public ClipInfo(String animPath, String animName, String soundPath) {
            this.animPath = animPath;
            this.animName = animName;
            this.soundPath = soundPath;
        }
    }

    static {
        // Each key is the lesson number joined to the slot number 1 to 5, so lesson 11 slot 2 is
        // "112". Lessons 1 to 3 share the same four activities plus the song in slot 5.
        clipsByKey.put("11", new ClipInfo("classes/chinese/anims/t_0106.json", "renshi_hanzi", "music/chinese/svo_renshihanzi.mp3"));
        clipsByKey.put("12", new ClipInfo("classes/chinese/anims/t_0106.json", "bianzi_bianyin", "music/chinese/svo_bianzibianyin.mp3"));
        clipsByKey.put("13", new ClipInfo("classes/chinese/anims/t_0106.json", "zuci_tiankong", "music/chinese/svo_zhucitiankong.mp3"));
        clipsByKey.put("14", new ClipInfo("classes/chinese/anims/t_0106.json", "juzi_pipei", "music/chinese/svo_juzipipei.mp3"));
        clipsByKey.put("15", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("21", new ClipInfo("classes/chinese/anims/t_0106.json", "renshi_hanzi", "music/chinese/svo_renshihanzi.mp3"));
        clipsByKey.put("22", new ClipInfo("classes/chinese/anims/t_0106.json", "bianzi_bianyin", "music/chinese/svo_bianzibianyin.mp3"));
        clipsByKey.put("23", new ClipInfo("classes/chinese/anims/t_0106.json", "zuci_tiankong", "music/chinese/svo_zhucitiankong.mp3"));
        clipsByKey.put("24", new ClipInfo("classes/chinese/anims/t_0106.json", "juzi_pipei", "music/chinese/svo_juzipipei.mp3"));
        clipsByKey.put("25", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("31", new ClipInfo("classes/chinese/anims/t_0106.json", "renshi_hanzi", "music/chinese/svo_renshihanzi.mp3"));
        clipsByKey.put("32", new ClipInfo("classes/chinese/anims/t_0106.json", "bianzi_bianyin", "music/chinese/svo_bianzibianyin.mp3"));
        clipsByKey.put("33", new ClipInfo("classes/chinese/anims/t_0106.json", "zuci_tiankong", "music/chinese/svo_zhucitiankong.mp3"));
        clipsByKey.put("34", new ClipInfo("classes/chinese/anims/t_0106.json", "juzi_pipei", "music/chinese/svo_juzipipei.mp3"));
        clipsByKey.put("35", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("41", new ClipInfo("classes/chinese/anims/t_0405.json", "sheng_jiangji", "music/chinese/svo_shenjiangji.mp3"));
        clipsByKey.put("42", new ClipInfo("classes/chinese/anims/t_0405.json", "chui_qiqiu", "music/chinese/svo_cuiqiqiu.mp3"));
        clipsByKey.put("43", new ClipInfo("classes/chinese/anims/t_0405.json", "tian_pinwu", "music/chinese/svo_tianpingzhan.mp3"));
        clipsByKey.put("44", new ClipInfo("classes/chinese/anims/t_0405.json", "hai_daochuan", "music/chinese/svo_haidaochuan.mp3"));
        clipsByKey.put("45", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("51", new ClipInfo("classes/chinese/anims/t_0106.json", "renshi_hanzi", "music/chinese/svo_renshihanzi.mp3"));
        clipsByKey.put("52", new ClipInfo("classes/chinese/anims/t_0405.json", "bao_weizhan", "music/chinese/svo_baoweizhan.mp3"));
        clipsByKey.put("53", new ClipInfo("classes/chinese/anims/t_0106.json", "juzi_pipei", "music/chinese/svo_juzipipei.mp3"));
        // Lessons 5, 7, 8 and 11 have only four entries, with the song last. buildCards gives
        // these exactly the four-slot layout.
        clipsByKey.put("54", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("61", new ClipInfo("classes/chinese/anims/t_0106.json", "renshi_hanzi", "music/chinese/svo_renshihanzi.mp3"));
        clipsByKey.put("62", new ClipInfo("classes/chinese/anims/t_06.json", "xuanzhuan_muma", "music/chinese/svo_xuanzhuanmuma.mp3"));
        clipsByKey.put("63", new ClipInfo("classes/chinese/anims/t_06.json", "puyu_nengshou", "music/chinese/svo_buyunengshou.mp3"));
        clipsByKey.put("64", new ClipInfo("classes/chinese/anims/t_06.json", "guo_shanche", "music/chinese/svo_guoshanche.mp3"));
        clipsByKey.put("65", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("71", new ClipInfo("classes/chinese/anims/t_07.json", "zhengli_guoyuan", "music/chinese/svo_zhenliguoyuan.mp3"));
        clipsByKey.put("72", new ClipInfo("classes/chinese/anims/t_07.json", "zhiwu_gouzao", "music/chinese/svo_zhiwugouzao.mp3"));
        clipsByKey.put("73", new ClipInfo("classes/chinese/anims/t_07.json", "caizhai_guoshi", "music/chinese/svo_caizhaiguoshi.mp3"));
        clipsByKey.put("74", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("81", new ClipInfo("classes/chinese/anims/t_08.json", "yu_xishi", "music/chinese/svo_guanxishi.mp3"));
        clipsByKey.put("82", new ClipInfo("classes/chinese/anims/t_08.json", "ting_chechang", "music/chinese/svo_tingchechang.mp3"));
        clipsByKey.put("83", new ClipInfo("classes/chinese/anims/t_08.json", "gongyuan", "music/chinese/svo_gongyuan.mp3"));
        clipsByKey.put("84", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("91", new ClipInfo("classes/chinese/anims/t_09.json", "si_jiguan", "music/chinese/svo_sijiguan.mp3"));
        clipsByKey.put("92", new ClipInfo("classes/chinese/anims/t_09.json", "zhuangban_siji", "music/chinese/svo_zhuangbansiji.mp3"));
        clipsByKey.put("93", new ClipInfo("classes/chinese/anims/t_09.json", "qi_xiangguan", "music/chinese/svo_qixiangguan.mp3"));
        clipsByKey.put("94", new ClipInfo("classes/chinese/anims/t_09.json", "xuanze_wupin", "music/chinese/svo_xuanzhewuping.mp3"));
        clipsByKey.put("95", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("111", new ClipInfo("classes/chinese/anims/t_11.json", "shucai_bianshen", "music/chinese/svo_shucaibiansheng.mp3"));
        clipsByKey.put("112", new ClipInfo("classes/chinese/anims/t_11.json", "shucai_tuse", "music/chinese/svo_shucaituse.mp3"));
        clipsByKey.put("113", new ClipInfo("classes/chinese/anims/t_11.json", "lian_liankan", "music/chinese/svo_lianliankan.mp3"));
        clipsByKey.put("114", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("101", new ClipInfo("classes/chinese/anims/t_10.json", "xingfu_yijia", "music/chinese/svo_xingfuyijia.mp3"));
        clipsByKey.put("102", new ClipInfo("classes/chinese/anims/t_10.json", "pin_pinle", "music/chinese/svo_pingpingle.mp3"));
        clipsByKey.put("103", new ClipInfo("classes/chinese/anims/t_10.json", "dun_luobo", "music/chinese/svo_mogudun.mp3"));
        clipsByKey.put("104", new ClipInfo("classes/chinese/anims/t_10.json", "xiao_xiaole", "music/chinese/svo_xiaoxiaole.mp3"));
        clipsByKey.put("105", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        clipsByKey.put("121", new ClipInfo("classes/chinese/anims/t_12.json", "xunzhao_secai", "music/chinese/svo_xuzhaosecai.mp3"));
        clipsByKey.put("122", new ClipInfo("classes/chinese/anims/t_12.json", "secai_wangguo", "music/chinese/svo_secaiwangguo.mp3"));
        clipsByKey.put("123", new ClipInfo("classes/chinese/anims/t_12.json", "chongjian_chengbao", "music/chinese/svo_chongjianchengbao.mp3"));
        clipsByKey.put("124", new ClipInfo("classes/chinese/anims/t_12.json", "chuangguan_huijia", "music/chinese/svo_chuanguanhuijia.mp3"));
        clipsByKey.put("125", new ClipInfo("classes/chinese/anims/t_1336.json", "erge", "music/chinese/svo_erge.mp3"));

        farBackgrounds.add("classes/chinese/imgs/rgb4444_bg_yuanjing01.png");
        farBackgrounds.add("classes/chinese/imgs/rgb4444_bg_yuanjing02.png");
        farBackgrounds.add("classes/chinese/imgs/rgb4444_bg_yuanjing03.png");
        farBackgrounds.add("classes/chinese/imgs/rgb4444_bg_yuanjing04.png");

        nearBackgrounds.add("classes/chinese/imgs/rgb4444_bg_qianjing01.png");
        nearBackgrounds.add("classes/chinese/imgs/rgb4444_bg_qianjing02.png");
        nearBackgrounds.add("classes/chinese/imgs/rgb4444_bg_qianjing03.png");
        nearBackgrounds.add("classes/chinese/imgs/rgb4444_bg_qianjing04.png");

        fiveSlotPositions.add(new Vector2(189, 578));
        fiveSlotPositions.add(new Vector2(405, 492));
        fiveSlotPositions.add(new Vector2(622, 578));
        fiveSlotPositions.add(new Vector2(838, 492));
        fiveSlotPositions.add(new Vector2(1055, 578));

        fourSlotPositions.add(new Vector2(297, 578));
        fourSlotPositions.add(new Vector2(512, 492));
        fourSlotPositions.add(new Vector2(730, 578));
        fourSlotPositions.add(new Vector2(946, 492));
    }

    public ChineseLessonScene(GameStage stage, String name, ClassManager.ClassCode classCode, NativeFont font) {
        super(stage, name, classCode, font);
    }

    @Override
    protected void addBackdrop() {
        // "l00rz007" parses to 7, and 7 % 4 = 3 picks the fourth path in the current shuffled
        // order.
        int index = Integer.parseInt(getName().substring(getName().length() - 3));
        DisposableImage backdrop = new DisposableImage(farBackgrounds.get(index % farBackgrounds.size));
        addActor(backdrop);
        DisposableImage groundBar = new DisposableImage("classes/chinese/imgs/rgb565_bg_ludi.png");
        addActor(groundBar);
        // The backdrop is added before the ground bar, so it is drawn behind it and sits directly
        // on top of the bar's height.
        backdrop.setPosition(0, groundBar.getHeight());
    }

    @Override
    protected void buildCards() {
        super.buildCards();
        String name = getName();
        int index = Integer.parseInt(name.substring(name.length() - 3));

        // Lessons below 13 take their cards from clipsByKey. A slot without a key is skipped, so a
        // lesson with fewer entries simply gets fewer cards.
        if (index < 13) {
            if (5 == index || 7 == index || 8 == index || 11 == index) {
                for (int i = 0; i < 4; ++i) {
                    // The string concatenation builds the key: index 11 with i = 0 gives "111".
                    if (clipsByKey.containsKey("" + index + (i + 1))) {
                        ClipInfo clipInfo = clipsByKey.get("" + index + (i + 1));
                        LessonCard2 card = new LessonCard2(clipInfo.animPath, getName());
                        // The ClipInfo rides on the card so onLayoutReady and loadProgressAsync
                        // can find its narration sound later.
                        card.setUserObject(clipInfo);
                        card.setName("ch" + (i + 1));
                        // Converts the top-based slot y to scene2d's bottom-up coordinates.
                        card.setPosition(fourSlotPositions.get(i).x, getHeight() - fourSlotPositions.get(i).y);
                        cards.add(card);
                        addActor(card);
                    }
                }
            } else {
                for (int i = 0; i < 5; ++i) {
                    if (clipsByKey.containsKey("" + index + (i + 1))) {
                        ClipInfo clipInfo = clipsByKey.get("" + index + (i + 1));
                        LessonCard2 card = new LessonCard2(clipInfo.animPath, getName());
                        card.setUserObject(clipInfo);
                        card.setName("ch" + (i + 1));
                        card.setPosition(fiveSlotPositions.get(i).x, getHeight() - fiveSlotPositions.get(i).y);
                        cards.add(card);
                        addActor(card);
                    }
                }
            }
        } else {
            // Lessons 13 and up get five cards that all use the same animation file and carry no
            // user object, so no per-card narration is loaded or unloaded for them.
            for (int i = 0; i < 5; ++i) {
                LessonCard2 card = new LessonCard2("classes/chinese/anims/t_1336.json", this.getName());
                card.setName("ch" + (i + 1));
                card.setPosition(fiveSlotPositions.get(i).x, getHeight() - fiveSlotPositions.get(i).y);
                cards.add(card);
                addActor(card);
            }
        }

        // initCards runs once the cards list is complete. The loop that follows then applies the
        // shared state and listener to every card.
        initCards();

        for (LessonCard2 card : cards) {
            card.setDownloadState(cardAction);
            card.addListener(cardListener);
        }
        // The near background is added last so it is drawn in front of the cards. Lesson 13 takes
        // entry 13 % 4 = 1.
        DisposableImage near = new DisposableImage(nearBackgrounds.get(index % nearBackgrounds.size));
        addActor(near);
    }


    @Override
    protected void setupHud() {
        // The title is created only on the first call. Later calls reuse it and just replay the
        // drop animation.
        if (null == titleImage) {

            String name = getName();
            int index = Integer.parseInt(name.substring(name.length() - 3));

            TextureAtlas atlas = (TextureAtlas) Assets.getInstance().get("classes/chinese/imgs/title.atlas");
            // Picks the atlas region named "rz_title" whose index equals the lesson number.
            titleImage = new DisposableImage(atlas.findRegion("rz_title", index));
            addActor(titleImage);

        }

        // Visibility, alpha and pending actions are reset so that a replay starts from a clean
        // state after an earlier run was cut short or faded.
        titleImage.setVisible(true);
        titleImage.getColor().a = 1;

        titleImage.clearActions();
        // The title starts just above the page and moves down until its top edge meets the page
        // top. With a height of 800 and a title 100 tall, it moves from y 900 to y 700.
        titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2f, getHeight() + titleImage.getHeight());
        // The order is: wait 0.7 s and play the drop sound, slide down for 0.4 s, then play the
        // title voice.
        titleImage.addAction(Actions.sequence(
                Actions.delay(0.7f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Sound sound = (Sound) Assets.getInstance().get("classes/common/sound/sfx_paizidiaoxialai.mp3");
                        if (null != sound) {
                            sound.play();
                        }
                    }
                })),
                Actions.moveTo(titleImage.getX(), getHeight() - titleImage.getHeight(), 0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        String name = getName();
                        // Uses the last two digits of the name, so "l00rz012" gives
                        // svo_title_12.mp3, the same path that onLayoutReady queued.
                        titleSound = (Sound) Assets.getInstance().get("music/chinese/svo_title_" + name.substring(name.length() - 2) + ".mp3");
                        if (null != titleSound) {
                            titleSound.play();
                        }
                    }
                })));
    }

    @Override
    public void onLayoutReady() {
        String name = getName();

        Assets.getInstance().loadSound("music/chinese/svo_title_" + name.substring(name.length() - 2) + ".mp3");

        for (LessonCard2 card : cards) {
            if (null != card.getUserObject() && card.getUserObject() instanceof ClipInfo) {
                // Cards with a null or empty path are skipped. So is the song narration, because
                // ChineseBaseScene loads it once for the whole screen and it must survive page
                // changes.
                if (null != (((ClipInfo) card.getUserObject()).soundPath)
                        && ((ClipInfo) card.getUserObject()).soundPath.length() != 0
                        && !"music/chinese/svo_erge.mp3".equalsIgnoreCase(((ClipInfo) card.getUserObject()).soundPath)) {
                    Assets.getInstance().loadSound(((ClipInfo) card.getUserObject()).soundPath);
                }
            }
        }

        name = getName();
        int index = Integer.parseInt(name.substring((name.length() - 3)));

        // Lessons 13 and above queue four extra narrations, which loadProgressAsync later unloads
        // under the same condition.
        if (index >= 13) {
            Assets.getInstance().loadSound("music/chinese/svo_tinggushi.mp3");
            Assets.getInstance().loadSound("music/chinese/svo_hanzijiangtang.mp3");
            Assets.getInstance().loadSound("music/chinese/svo_hanzimiaohong.mp3");
            Assets.getInstance().loadSound("music/chinese/svo_zhishigonggu.mp3");
        }

        // The superclass step runs only after every sound for this page has been queued.
        super.onLayoutReady();
    }

    @Override
    public void loadProgressAsync() {
        super.loadProgressAsync();

        // Applies the same filters as onLayoutReady, so exactly the sounds that were loaded here
        // get unloaded, and the shared song is left alone.
        for (LessonCard2 card : cards) {
            if (null != card.getUserObject() && card.getUserObject() instanceof ClipInfo) {
                if (null != (((ClipInfo) card.getUserObject()).soundPath)
                        && ((ClipInfo) card.getUserObject()).soundPath.length() != 0
                        && !"music/chinese/svo_erge.mp3".equalsIgnoreCase(((ClipInfo) card.getUserObject()).soundPath)) {
                    Assets.getInstance().unloadSound(((ClipInfo) card.getUserObject()).soundPath);
                }
            }
        }

        String name = getName();
        int index = Integer.parseInt(name.substring((name.length() - 3)));

        if (index >= 13) {
            Assets.getInstance().unloadSound("music/chinese/svo_tinggushi.mp3");
            Assets.getInstance().unloadSound("music/chinese/svo_hanzijiangtang.mp3");
            Assets.getInstance().unloadSound("music/chinese/svo_hanzimiaohong.mp3");
            Assets.getInstance().unloadSound("music/chinese/svo_zhishigonggu.mp3");
        }

        name = getName();
        // Recomputes the title path from the name, giving the same key that onLayoutReady loaded.
        Assets.getInstance().unloadSound("music/chinese/svo_title_" + name.substring(name.length() - 2) + ".mp3");
    }
}
