package com.elrotro.R;

/**
 * Asset paths shared by every lesson, one nested class a folder (the rule of the lessons' own
 * tables such as Rl00rz001: a field is the file name upper-cased with '.' as '_'). Resource.addDir
 * loads a folder by its class. The simple name R is a prefix: R.class.getName() + classId gives
 * the lesson's table.
 */
public class R {
    public class common {
        public class sound {
            public static final String SFX_MIC_MP3 = "common/sound/sfx_mic.mp3";
            public static final String LVO_PRAISE1_MP3 = "common/sound/lvo_praise1.mp3";
            public static final String LVO_PRAISE2_MP3 = "common/sound/lvo_praise2.mp3";
            public static final String LVO_PRAISE3_MP3 = "common/sound/lvo_praise3.mp3";
        }
        public class dogAssist {
            public static final String ANNIU_ATLAS = "common/dogAssist/anniu.atlas";
            public static final String ANNIU_JSON = "common/dogAssist/anniu.json";
            public static final String ANNIU_PNG = "common/dogAssist/anniu.png";
            public static final String XIAOZHUSHOU_ATLAS = "common/dogAssist/xiaozhushou.atlas";
            public static final String XIAOZHUSHOU_JSON = "common/dogAssist/xiaozhushou.json";
            public static final String XIAOZHUSHOU_PNG = "common/dogAssist/xiaozhushou.png";
            public static final String SFX_SHOW_MP3 = "common/dogAssist/sfx_show.mp3";
            public class sound {
                public static final String SVO_PRAISE1_MP3 = "common/dogAssist/sound/svo_praise1.mp3";
                public static final String SVO_PRAISE2_MP3 = "common/dogAssist/sound/svo_praise2.mp3";
                public static final String SVO_PRAISE3_MP3 = "common/dogAssist/sound/svo_praise3.mp3";
                public static final String SVO_PRAISE4_MP3 = "common/dogAssist/sound/svo_praise4.mp3";
                public static final String LVO_ENCOURAGE1_MP3 = "common/dogAssist/sound/lvo_encourage1.mp3";
                public static final String LVO_ENCOURAGE2_MP3 = "common/dogAssist/sound/lvo_encourage2.mp3";
                public static final String LVO_ENCOURAGE3_MP3 = "common/dogAssist/sound/lvo_encourage3.mp3";
                public static final String LVO_ENCOURAGE4_MP3 = "common/dogAssist/sound/lvo_encourage4.mp3";
                public static final String LVO_ENCOURAGE5_MP3 = "common/dogAssist/sound/lvo_encourage5.mp3";
            }
        }
        public class mainStage {
            public static final String COMPLETE_PNG = "common/mainStage/complete.png";
        }
        public class ui {
            public class game {
                public static final String BACK_PNG = "common/ui/game/back.png";
                public static final String NEXT_PNG = "common/ui/game/next.png";
                public static final String STOP_PNG = "common/ui/game/stop.png";
                public static final String PLAY_PNG = "common/ui/game/play.png";
                public static final String REPLAY_PNG = "common/ui/game/replay.png";
                public static final String BTN_CH_PNG = "common/ui/game/btn_ch.png";
                public static final String BTN_EN_PNG = "common/ui/game/btn_en.png";
                public static final String BAR_BG_PNG = "common/ui/game/bar_bg.png";
                public static final String BAR_FG_PNG = "common/ui/game/bar_fg.png";
                public static final String LO_BAR_BG_PNG = "common/ui/game/lo_bar_bg.png";
                public static final String LO_BAR_FG_PNG = "common/ui/game/lo_bar_fg.png";
                public static final String MARK_EMPTY_PNG = "common/ui/game/mark_empty.png";
                public static final String MARK_RIGHT_PNG = "common/ui/game/mark_right.png";
                public static final String CLOUD_PNG = "common/ui/game/cloud.png";
            }
            public class progress {
                public static final String BG_PNG = "common/ui/progress/bg.png";
                public static final String BAR_BG_PNG = "common/ui/progress/bar_bg.png";
                public static final String BAR_FG_PNG = "common/ui/progress/bar_fg.png";
            }
        }
        public class finishWindow {
            public class other {
                public static final String WIN_ATLAS = "common/finishWindow/other/win.atlas";
                public static final String WIN_JSON = "common/finishWindow/other/win.json";
                public static final String WIN_PNG = "common/finishWindow/other/win.png";
                public static final String LOSE_ATLAS = "common/finishWindow/other/lose.atlas";
                public static final String LOSE_JSON = "common/finishWindow/other/lose.json";
                public static final String LOSE_PNG = "common/finishWindow/other/lose.png";
                public static final String LIGHT_ATLAS = "common/finishWindow/other/light.atlas";
                public static final String LIGHT_JSON = "common/finishWindow/other/light.json";
                public static final String LIGHT_PNG = "common/finishWindow/other/light.png";
                public static final String STAR_ATLAS = "common/finishWindow/other/star.atlas";
                public static final String STAR_JSON = "common/finishWindow/other/star.json";
                public static final String STAR_PNG = "common/finishWindow/other/star.png";
                public static final String EXIT_ATLAS = "common/finishWindow/other/exit.atlas";
                public static final String EXIT_JSON = "common/finishWindow/other/exit.json";
                public static final String EXIT_PNG = "common/finishWindow/other/exit.png";
                public static final String AGAIN_ATLAS = "common/finishWindow/other/again.atlas";
                public static final String AGAIN_JSON = "common/finishWindow/other/again.json";
                public static final String AGAIN_PNG = "common/finishWindow/other/again.png";
                public static final String SFX_WIN_MP3 = "common/finishWindow/other/sfx_win.mp3";
                public static final String SFX_LOSE_MP3 = "common/finishWindow/other/sfx_lose.mp3";
            }
            public class ma {
                public static final String MA_BG_ATLAS = "common/finishWindow/ma/ma_bg.atlas";
                public static final String MA_BG_JSON = "common/finishWindow/ma/ma_bg.json";
                public static final String MA_BG_PNG = "common/finishWindow/ma/ma_bg.png";
                public static final String MA_FG_ATLAS = "common/finishWindow/ma/ma_fg.atlas";
                public static final String MA_FG_JSON = "common/finishWindow/ma/ma_fg.json";
                public static final String MA_FG_PNG = "common/finishWindow/ma/ma_fg.png";
                public static final String MA_FG_LOSE_ATLAS = "common/finishWindow/ma/ma_fg_lose.atlas";
                public static final String MA_FG_LOSE_JSON = "common/finishWindow/ma/ma_fg_lose.json";
                public static final String MA_FG_LOSE_PNG = "common/finishWindow/ma/ma_fg_lose.png";
                public static final String MA_DOG_ATLAS = "common/finishWindow/ma/ma_dog.atlas";
                public static final String MA_DOG_JSON = "common/finishWindow/ma/ma_dog.json";
                public static final String MA_DOG_PNG = "common/finishWindow/ma/ma_dog.png";
                public static final String MA_DOG_LOSE_ATLAS = "common/finishWindow/ma/ma_dog_lose.atlas";
                public static final String MA_DOG_LOSE_JSON = "common/finishWindow/ma/ma_dog_lose.json";
                public static final String MA_DOG_LOSE_PNG = "common/finishWindow/ma/ma_dog_lose.png";
                public static final String SVO_MA_DOG_WIN_MP3 = "common/finishWindow/ma/svo_ma_dog_win.mp3";
                public static final String SVO_MA_DOG_LOSE_MP3 = "common/finishWindow/ma/svo_ma_dog_lose.mp3";
                public static final String SFX_MA_DOG_MP3 = "common/finishWindow/ma/sfx_ma_dog.mp3";
            }
            public class en {
                public static final String EN_BG_ATLAS = "common/finishWindow/en/en_bg.atlas";
                public static final String EN_BG_JSON = "common/finishWindow/en/en_bg.json";
                public static final String EN_BG_PNG = "common/finishWindow/en/en_bg.png";
                public static final String EN_FG_ATLAS = "common/finishWindow/en/en_fg.atlas";
                public static final String EN_FG_JSON = "common/finishWindow/en/en_fg.json";
                public static final String EN_FG_PNG = "common/finishWindow/en/en_fg.png";
                public static final String EN_FG_LOSE_ATLAS = "common/finishWindow/en/en_fg_lose.atlas";
                public static final String EN_FG_LOSE_JSON = "common/finishWindow/en/en_fg_lose.json";
                public static final String EN_FG_LOSE_PNG = "common/finishWindow/en/en_fg_lose.png";
                public static final String EN_FOX_ATLAS = "common/finishWindow/en/en_fox.atlas";
                public static final String EN_FOX_JSON = "common/finishWindow/en/en_fox.json";
                public static final String EN_FOX_PNG = "common/finishWindow/en/en_fox.png";
                public static final String EN_FOX_LOSE_ATLAS = "common/finishWindow/en/en_fox_lose.atlas";
                public static final String EN_FOX_LOSE_JSON = "common/finishWindow/en/en_fox_lose.json";
                public static final String EN_FOX_LOSE_PNG = "common/finishWindow/en/en_fox_lose.png";
                public static final String SVO_LO_FOX_WIN_MP3 = "common/finishWindow/en/svo_lo_fox_win.mp3";
                public static final String SVO_LO_FOX_LOSE_MP3 = "common/finishWindow/en/svo_lo_fox_lose.mp3";
                public static final String SFX_EN_FOX_MP3 = "common/finishWindow/en/sfx_en_fox.mp3";
            }
            public class lo {
                public static final String LO_BG_ATLAS = "common/finishWindow/lo/lo_bg.atlas";
                public static final String LO_BG_JSON = "common/finishWindow/lo/lo_bg.json";
                public static final String LO_BG_PNG = "common/finishWindow/lo/lo_bg.png";
                public static final String LO_FG_ATLAS = "common/finishWindow/lo/lo_fg.atlas";
                public static final String LO_FG_JSON = "common/finishWindow/lo/lo_fg.json";
                public static final String LO_FG_PNG = "common/finishWindow/lo/lo_fg.png";
                public static final String LO_FG_LOSE_ATLAS = "common/finishWindow/lo/lo_fg_lose.atlas";
                public static final String LO_FG_LOSE_JSON = "common/finishWindow/lo/lo_fg_lose.json";
                public static final String LO_FG_LOSE_PNG = "common/finishWindow/lo/lo_fg_lose.png";
                public static final String LO_CAT_ATLAS = "common/finishWindow/lo/lo_cat.atlas";
                public static final String LO_CAT_JSON = "common/finishWindow/lo/lo_cat.json";
                public static final String LO_CAT_PNG = "common/finishWindow/lo/lo_cat.png";
                public static final String LO_CAT_LOSE_ATLAS = "common/finishWindow/lo/lo_cat_lose.atlas";
                public static final String LO_CAT_LOSE_JSON = "common/finishWindow/lo/lo_cat_lose.json";
                public static final String LO_CAT_LOSE_PNG = "common/finishWindow/lo/lo_cat_lose.png";
                public static final String SVO_LO_CAT_WIN_MP3 = "common/finishWindow/lo/svo_lo_cat_win.mp3";
                public static final String SVO_LO_CAT_LOSE_MP3 = "common/finishWindow/lo/svo_lo_cat_lose.mp3";
                public static final String SFX_LO_CAT_MP3 = "common/finishWindow/lo/sfx_lo_cat.mp3";
            }
            public class rz {
                public static final String RZ_BG_ATLAS = "common/finishWindow/rz/rz_bg.atlas";
                public static final String RZ_BG_JSON = "common/finishWindow/rz/rz_bg.json";
                public static final String RZ_BG_PNG = "common/finishWindow/rz/rz_bg.png";
                public static final String RZ_FG_ATLAS = "common/finishWindow/rz/rz_fg.atlas";
                public static final String RZ_FG_JSON = "common/finishWindow/rz/rz_fg.json";
                public static final String RZ_FG_PNG = "common/finishWindow/rz/rz_fg.png";
                public static final String RZ_FG_LOSE_ATLAS = "common/finishWindow/rz/rz_fg_lose.atlas";
                public static final String RZ_FG_LOSE_JSON = "common/finishWindow/rz/rz_fg_lose.json";
                public static final String RZ_FG_LOSE_PNG = "common/finishWindow/rz/rz_fg_lose.png";
                public static final String RZ_RABBIT_ATLAS = "common/finishWindow/rz/rz_rabbit.atlas";
                public static final String RZ_RABBIT_JSON = "common/finishWindow/rz/rz_rabbit.json";
                public static final String RZ_RABBIT_PNG = "common/finishWindow/rz/rz_rabbit.png";
                public static final String RZ_RABBIT_LOSE_ATLAS = "common/finishWindow/rz/rz_rabbit_lose.atlas";
                public static final String RZ_RABBIT_LOSE_JSON = "common/finishWindow/rz/rz_rabbit_lose.json";
                public static final String RZ_RABBIT_LOSE_PNG = "common/finishWindow/rz/rz_rabbit_lose.png";
                public static final String SVO_RZ_RABBIT_WIN_MP3 = "common/finishWindow/rz/svo_rz_rabbit_win.mp3";
                public static final String SVO_RZ_RABBIT_LOSE_MP3 = "common/finishWindow/rz/svo_rz_rabbit_lose.mp3";
                public static final String SFX_RZ_RABBIT_MP3 = "common/finishWindow/rz/sfx_rz_rabbit.mp3";
            }
            public class py {
                public static final String JIESUAN_ATLAS = "common/finishWindow/py/jiesuan.atlas";
                public static final String JIESUAN_JSON = "common/finishWindow/py/jiesuan.json";
                public static final String JIESUAN_PNG = "common/finishWindow/py/jiesuan.png";
                public static final String SVO_PY_DOG_WIN_MP3 = "common/finishWindow/py/svo_py_dog_win.mp3";
                public static final String SVO_PY_DOG_LOSE_MP3 = "common/finishWindow/py/svo_py_dog_lose.mp3";
                public static final String SFX_PY_DOG_MP3 = "common/finishWindow/py/sfx_py_dog.mp3";
            }
        }
        public class component {
            public static final String HUODE1_ATLAS = "common/component/huode1.atlas";
            public static final String HUODE1_JSON = "common/component/huode1.json";
            public static final String HUODE1_PNG = "common/component/huode1.png";
            public static final String HUODE2_ATLAS = "common/component/huode2.atlas";
            public static final String HUODE2_JSON = "common/component/huode2.json";
            public static final String HUODE2_PNG = "common/component/huode2.png";
            public static final String BASE3_ATLAS = "common/component/base3.atlas";
            public static final String BASE3_JSON = "common/component/base3.json";
            public static final String BASE3_PNG = "common/component/base3.png";
            public static final String LVO_GONGXIHUODE_MP3 = "common/component/lvo_gongxihuode.mp3";
            public static final String SFX_BONUS1_ROBOT_MP3 = "common/component/sfx_bonus1_robot.mp3";
            public static final String SFX_BONUS2_JUMPIN_MP3 = "common/component/sfx_bonus2_jumpin.mp3";
        }
        /** Folder "record" (the word is a restricted type name since Java 16). */
        public class Record {
            public static final String RGB888_MIC_PERMISSION_ANDROID_PNG = "common/record/rgb888_mic_permission_android.png";
            public static final String RGB888_MIC_PERMISSION_IOS_PNG = "common/record/rgb888_mic_permission_ios.png";
            public static final String RECORD_PNG = "common/record/record.png";
            public static final String PLAYBACK_PNG = "common/record/playback.png";
            public class recordStageEN {
                public class anim {
                    public static final String DOG_ATLAS = "common/record/recordStageEN/anim/dog.atlas";
                    public static final String DOG_JSON = "common/record/recordStageEN/anim/dog.json";
                    public static final String DOG_PNG = "common/record/recordStageEN/anim/dog.png";
                    public static final String MAIKEFENG1_ATLAS = "common/record/recordStageEN/anim/maikefeng1.atlas";
                    public static final String MAIKEFENG1_JSON = "common/record/recordStageEN/anim/maikefeng1.json";
                    public static final String MAIKEFENG1_PNG = "common/record/recordStageEN/anim/maikefeng1.png";
                    public static final String QUXIAN_ATLAS = "common/record/recordStageEN/anim/quxian.atlas";
                    public static final String QUXIAN_JSON = "common/record/recordStageEN/anim/quxian.json";
                    public static final String QUXIAN_PNG = "common/record/recordStageEN/anim/quxian.png";
                }
                public class img {
                    public static final String ALPHABET_ATLAS = "common/record/recordStageEN/img/alphabet.atlas";
                    public static final String ALPHABET_PNG = "common/record/recordStageEN/img/alphabet.png";
                    public static final String RGB888_BG_WORDS_PNG = "common/record/recordStageEN/img/rgb888_bg_words.png";
                }
                public class sound {
                    public static final String LVO_BEGIN_MP3 = "common/record/recordStageEN/sound/lvo_begin.mp3";
                    public static final String SVO_START_MP3 = "common/record/recordStageEN/sound/svo_start.mp3";
                    public static final String SVO_FOLLOW_MP3 = "common/record/recordStageEN/sound/svo_follow.mp3";
                    public static final String SVO_AGAIN_MP3 = "common/record/recordStageEN/sound/svo_again.mp3";
                    public static final String SFX_SCORE_MP3 = "common/record/recordStageEN/sound/sfx_score.mp3";
                    public static final String SFX_PASSED_MP3 = "common/record/recordStageEN/sound/sfx_passed.mp3";
                    public static final String SFX_UNPASSED_MP3 = "common/record/recordStageEN/sound/sfx_unpassed.mp3";
                    public static final String SVO_RECORD1_MP3 = "common/record/recordStageEN/sound/svo_record1.mp3";
                    public static final String SVO_RECORD2_MP3 = "common/record/recordStageEN/sound/svo_record2.mp3";
                    public static final String SVO_RECORD3_MP3 = "common/record/recordStageEN/sound/svo_record3.mp3";
                    public static final String SVO_RECORD4_MP3 = "common/record/recordStageEN/sound/svo_record4.mp3";
                    public static final String SVO_RECORD5_MP3 = "common/record/recordStageEN/sound/svo_record5.mp3";
                    public static final String SVO_RECORD6_MP3 = "common/record/recordStageEN/sound/svo_record6.mp3";
                }
            }
        }
        public class logo {
            public static final String LOGO_MP4 = "common/logo/logo.mp4";
        }
        public class ad {
            public static final String AD_CLOSE_PNG = "common/ad/ad_close.png";
            public static final String AD_DEFAULT_PNG = "common/ad/ad_default.png";
        }
    }
}
