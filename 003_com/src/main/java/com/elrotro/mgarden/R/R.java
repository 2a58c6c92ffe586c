package com.elrotro.mgarden.R;

/**
 * Asset paths of the garden, as in the lessons' tables (Rl00rz001): each nested class mirrors one
 * folder of the assets and holds its files as String constants, so that Assets.loadAll(R.x.class)
 * loads a folder and Assets.unloadAll(R.x.class) frees it.
 */
public class R {
    public static class classes {
        public static class common {
            public static class anims {
                public static final String FUFEI_A_JSON = "classes/common/anims/fufei_a.json";
                public static final String FUFEI_A_ATLAS = "classes/common/anims/fufei_a.atlas";
                public static final String FUFEI_B_JSON = "classes/common/anims/fufei_b.json";
                public static final String FUFEI_B_ATLAS = "classes/common/anims/fufei_b.atlas";
                public static final String HU_JSON = "classes/common/anims/hu.json";
                public static final String HU_ATLAS = "classes/common/anims/hu.atlas";
                public static final String GOU_JSON = "classes/common/anims/gou.json";
                public static final String GOU_ATLAS = "classes/common/anims/gou.atlas";
                public static final String MAO_JSON = "classes/common/anims/mao.json";
                public static final String MAO_ATLAS = "classes/common/anims/mao.atlas";
                public static final String TU_JSON = "classes/common/anims/tu.json";
                public static final String TU_ATLAS = "classes/common/anims/tu.atlas";
            }
            public static class imgs {
                public static final String IC_CLOSE_PNG = "classes/common/imgs/ic_close.png";
                public static final String IC_SHOPPING_CART_BIG_PNG = "classes/common/imgs/ic_shopping_cart_big.png";
                public static final String IC_LOCK_BIG_PNG = "classes/common/imgs/ic_lock_big.png";
                public static final String PIC_BOOK_OPEN_COVER_PNG = "classes/common/imgs/pic_book_open_cover.png";
                public static final String PIC_BOOK_OPEN_SHOW_PNG = "classes/common/imgs/pic_book_open_show.png";
                public static final String PIC_BOOK_OPEN_BOTTOM_PNG = "classes/common/imgs/pic_book_open_bottom.png";
                public static final String PIC_BOOK_CLOSE_COVER_PNG = "classes/common/imgs/pic_book_close_cover.png";
                public static final String PIC_BOOK_CLOSE_BOTTOM_PNG = "classes/common/imgs/pic_book_close_bottom.png";
                public static final String IC_LOCK_SMALL_PNG = "classes/common/imgs/ic_lock_small.png";
                public static final String IC_SHOPPING_CART_SMALL_PNG = "classes/common/imgs/ic_shopping_cart_small.png";
            }
            public static class sound {
                public static final String SFX_DIAJI_UI_MP3 = "classes/common/sound/sfx_diaji_ui.mp3";
                public static final String SFX_PAIZIDIAOXIALAI_MP3 = "classes/common/sound/sfx_paizidiaoxialai.mp3";
            }
        }
        public static class logic {
            public static class anims {
                public static final String JIQI_006_YC_JSON = "classes/logic/anims/jiqi_006_yc.json";
                public static final String JIQI_006_YC_ATLAS = "classes/logic/anims/jiqi_006_yc.atlas";
                public static final String ANNIU_JSON = "classes/logic/anims/anniu.json";
                public static final String ANNIU_ATLAS = "classes/logic/anims/anniu.atlas";
                public static final String AN4_JSON = "classes/logic/anims/an4.json";
                public static final String AN4_ATLAS = "classes/logic/anims/an4.atlas";
                public static final String _12HUANGCHUAN_JSON = "classes/logic/anims/12huangchuan.json";
                public static final String _12HUANGCHUAN_ATLAS = "classes/logic/anims/12huangchuan.atlas";
                public static final String FT_JSON = "classes/logic/anims/ft.json";
                public static final String FT_ATLAS = "classes/logic/anims/ft.atlas";
                public static final String MAO_JSON = "classes/logic/anims/mao.json";
                public static final String MAO_ATLAS = "classes/logic/anims/mao.atlas";
            }
            public static class imgs {
                public static final String LOGIC_ATLAS = "classes/logic/imgs/logic.atlas";
                public static final String RGB888_BG1_1_PNG = "classes/logic/imgs/rgb888_bg1_1.png";
                public static final String RGB888_BG1_2_PNG = "classes/logic/imgs/rgb888_bg1_2.png";
                public static final String RGB888_BG1_3_PNG = "classes/logic/imgs/rgb888_bg1_3.png";
                public static final String RGB888_BG1_4_PNG = "classes/logic/imgs/rgb888_bg1_4.png";
                public static final String RGB888_BG1_5_PNG = "classes/logic/imgs/rgb888_bg1_5.png";
                public static final String RGB888_BG1_6_PNG = "classes/logic/imgs/rgb888_bg1_6.png";
                public static final String RGB888_BG1_7_PNG = "classes/logic/imgs/rgb888_bg1_7.png";
            }
        }
        public static class math {
            public static class imgs {
                public static final String MATH_ATLAS = "classes/math/imgs/math.atlas";
                public static final String OPTION_ATLAS = "classes/math/imgs/option.atlas";
                public static final String IC_PAGE_BREAK_UNSELECTED_PNG = "classes/math/imgs/ic_page_break_unselected.png";
                public static final String IC_PAGE_BREAK_SELECTED_PNG = "classes/math/imgs/ic_page_break_selected.png";
            }
        }
        public static class enlish {
            public static class imgs {
                public static final String ENGLISH_ATLAS = "classes/enlish/imgs/english.atlas";
                public static final String OPTION_ATLAS = "classes/enlish/imgs/option.atlas";
                public static final String TITLE_ATLAS = "classes/enlish/imgs/title.atlas";
                public static final String CONTENT_ATLAS = "classes/enlish/imgs/content.atlas";
                public static final String IC_PAGE_BREAK_UNSELECTED_PNG = "classes/enlish/imgs/ic_page_break_unselected.png";
                public static final String IC_PAGE_BREAK_SELECTED_PNG = "classes/enlish/imgs/ic_page_break_selected.png";
                public static final String RGB4444_BG_CLOUD_PNG = "classes/enlish/imgs/rgb4444_bg_cloud.png";
                public static final String RGB4444_BG_PROSPECT_PNG = "classes/enlish/imgs/rgb4444_bg_prospect.png";
                public static final String RGB888_BG_ROAD_PNG = "classes/enlish/imgs/rgb888_bg_road.png";
            }
        }
        public static class chinese {
            public static class imgs {
                public static final String OPTION_ATLAS = "classes/chinese/imgs/option.atlas";
                public static final String SINOLOGY_ATLAS = "classes/chinese/imgs/sinology.atlas";
                public static final String TITLE_ATLAS = "classes/chinese/imgs/title.atlas";
                public static final String IC_PAGE_BREAK_UNSELECTED_PNG = "classes/chinese/imgs/ic_page_break_unselected.png";
                public static final String IC_PAGE_BREAK_SELECTED_PNG = "classes/chinese/imgs/ic_page_break_selected.png";
                public static final String RGB4444_BG_CLOUD_PNG = "classes/chinese/imgs/rgb4444_bg_cloud.png";
                public static final String RGB565_BG_LUDI_PNG = "classes/chinese/imgs/rgb565_bg_ludi.png";
            }
        }
        public static class videos {
            public static final String BITMAPFONT_FNT = "classes/videos/bitmapfont.fnt";
            public static final String VIDEO_ATLAS = "classes/videos/video.atlas";
            public static final String RGB888_BG_CH_PNG = "classes/videos/rgb888_bg_CH.png";
            public static final String RGB888_BG_LI_PNG = "classes/videos/rgb888_bg_LI.png";
            public static final String RGB888_BG_SE_PNG = "classes/videos/rgb888_bg_SE.png";
            public static final String RGB888_BG_GE_PNG = "classes/videos/rgb888_bg_GE.png";
            public static final String RGB888_BG_HI_PNG = "classes/videos/rgb888_bg_HI.png";
            public static final String RGB888_BG_EG_PNG = "classes/videos/rgb888_bg_EG.png";
        }
    }
    public static class music {
        public static class ma {
        }
        public static class en {
            public static class iam {
            }
            public static class info {
                public static final String SVO_1_12_01_MP3 = "music/en/info/svo_1_12_01.mp3";
                public static final String SVO_1_12_02_MP3 = "music/en/info/svo_1_12_02.mp3";
                public static final String SVO_1_12_05_MP3 = "music/en/info/svo_1_12_05.mp3";
                public static final String SVO_1_12_06_MP3 = "music/en/info/svo_1_12_06.mp3";
                public static final String SVO_13_36_01_MP3 = "music/en/info/svo_13_36_01.mp3";
            }
            public static class hihello {
                public static final String SVO_HIHELLO01_MP3 = "music/en/hihello/svo_hihello01.mp3";
                public static final String SVO_HIHELLO02_MP3 = "music/en/hihello/svo_hihello02.mp3";
                public static final String SVO_HIHELLO03_MP3 = "music/en/hihello/svo_hihello03.mp3";
            }
        }
        public static class chinese {
            public static final String SVO_ERGE_MP3 = "music/chinese/svo_erge.mp3";
            public static final String SFX_NEIRONGX_CHUXIAN_MP3 = "music/chinese/sfx_neirongx_chuxian.mp3";
            public static final String SFX_NEIRONGX_CHUXIAN2_MP3 = "music/chinese/sfx_neirongx_chuxian2.mp3";
        }
    }
    public static class window {
        public static class anim {
            public static final String AGAIN_JSON = "window/anim/again.json";
            public static final String AGAIN_ATLAS = "window/anim/again.atlas";
            public static final String EXIT_JSON = "window/anim/exit.json";
            public static final String EXIT_ATLAS = "window/anim/exit.atlas";
            public static final String LIGHT_JSON = "window/anim/light.json";
            public static final String LIGHT_ATLAS = "window/anim/light.atlas";
            public static final String MA_DOG_JSON = "window/anim/ma_dog.json";
            public static final String MA_DOG_ATLAS = "window/anim/ma_dog.atlas";
            public static final String RZ_BG_JSON = "window/anim/rz_bg.json";
            public static final String RZ_BG_ATLAS = "window/anim/rz_bg.atlas";
            public static final String RZ_FG_JSON = "window/anim/rz_fg.json";
            public static final String RZ_FG_ATLAS = "window/anim/rz_fg.atlas";
            public static final String STAR_JSON = "window/anim/star.json";
            public static final String STAR_ATLAS = "window/anim/star.atlas";
            public static final String WIN_JSON = "window/anim/win.json";
            public static final String WIN_ATLAS = "window/anim/win.atlas";
        }
        public static class sound {
            public static final String SFX_EFFECT_MP3 = "window/sound/sfx_effect.mp3";
            public static final String SFX_MA_DOG_MP3 = "window/sound/sfx_ma_dog.mp3";
            public static final String SVO_DOG_WIN_MP3 = "window/sound/svo_dog_win.mp3";
        }
    }
    public static class main {
        public static class imgs {
            public static final String BG_MAIN_PNG = "main/imgs/bg_main.png";
            public static final String ENTRY_CARD_PNG = "main/imgs/entry_card.png";
            public static final String IC_ENTRY_PNG = "main/imgs/ic_entry.png";
        }
    }
}
