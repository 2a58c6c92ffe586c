/*
 * Declares a tree of string constants, each holding the relative path of one asset file: a video,
 * an image, a sound clip, a font, a JSON or an atlas. The nested classes mirror the folder layout,
 * so a path is reached by qualified name, e.g. Rl00rz001.ch4.g028.sound.LVO_BGM_MP3 gives
 * "ch4/g028/sound/l00rz001_lvo_bgm.mp3". There are no methods and no mutable state, so no call
 * order applies. Every field is a static final String set from a literal, which makes it a
 * compile-time constant that Java copies into each class that reads it; after changing a value,
 * recompile every class that uses it.
 */
package com.elrotro.R;

/**
 * Nothing here needs an instance: every value is read through the class names alone, and the
 * nested classes only group the constants by folder.
 */
public class Rl00rz001 {
    /**
     * The only entry at the root, so its path has no folder part. Field names are the file name
     * upper-cased with '.' turned into '_'; the case change in "SystemConfiguration" gets no
     * underscore, giving SYSTEMCONFIGURATION_JSON.
     */
    public static final String SYSTEMCONFIGURATION_JSON = "SystemConfiguration.json";

    /**
     * A non-static inner class may hold these static fields because each is a constant variable,
     * final and set from a literal; older Java language levels reject a static field with a
     * non-constant initializer, or a static method, in a class like this one and in every other
     * nested class here.
     */
    public  class videos {
        /**
         * Name derivation traced: "videos/l00rz001_ch5_0.mp4" loses its folder "videos/" and its
         * leading "l00rz001_", leaving "ch5_0.mp4", which upper-cased with the dot as '_' gives
         * CH5_0_MP4.
         */
        public static final String CH5_0_MP4 = "videos/l00rz001_ch5_0.mp4";
        public static final String CH1_0_MP4 = "videos/l00rz001_ch1_0.mp4";
    }

    /**
     * Class name and folder name match exactly, so "knapsack" here and "knapsack/" in the path
     * stay in step; renaming one without the other breaks that mirror, though it still compiles
     * because the strings are literals.
     */
    public  class knapsack {
        public static final String BAG_PNG = "knapsack/l00rz001_bag.png";
    }

    /**
     * Same one-folder, one-file shape as knapsack; the file keeps its "l00rz001_" prefix while the
     * field name drops it.
     */
    public  class cover {
        public static final String COVER_PNG = "cover/l00rz001_cover.png";
    }

    /**
     * Three levels of nesting, each adding its class name as a folder: mainStage.anim.ch1 gives
     * the prefix "claz/mainStage/anim/ch1/". The camel case of mainStage is carried unchanged into
     * the path string.
     */
    public  class claz {
        /**
         * File names in this folder carry no "l00rz001_" prefix, so the field name is the whole
         * file name: "lvo_bgm_rz_title.mp3" becomes LVO_BGM_RZ_TITLE_MP3.
         */
        public  class splash {
            public static final String SPLASH_JPG = "claz/splash/splash.jpg";
            public static final String LVO_BGM_RZ_TITLE_MP3 = "claz/splash/lvo_bgm_rz_title.mp3";
        }

        /**
         * The .png, .fnt and .json here share one base name and one folder, so renaming that base
         * means editing all three strings. The same three field names appear in the top-level ch5
         * class with other paths; static-importing both sets makes an unqualified CH5_PNG
         * ambiguous, which the compiler rejects.
         */
        public  class mtv {
            public static final String CH5_PNG = "claz/mtv/l00rz001_ch5.png";
            public static final String CH5_FNT = "claz/mtv/l00rz001_ch5.fnt";
            public static final String CH5_JSON = "claz/mtv/l00rz001_ch5.json";
        }

        /**
         * Splits its files into sound, image and anim subfolders, each its own nested class, so
         * the folder is part of the qualified name used to read a path.
         */
        public  class mainStage {
            public  class sound {
                /**
                 * LVO_BGM_MP3 is also the simple name of constants in ch4.g028.sound,
                 * ch2.g026.sound and ch2.g025.sound, each with a different path, so the enclosing
                 * class decides which file is meant.
                 */
                public static final String LVO_BGM_MP3 = "claz/mainStage/sound/lvo_bgm.mp3";
            }

            public  class image {
                public static final String BG_PNG = "claz/mainStage/image/bg.png";
            }

            /**
             * Each of the five chapter classes below holds one .atlas, .json and .png triple
             * sharing a base name, without the "l00rz001_" prefix; the base name differs from
             * chapter to chapter.
             */
            public  class anim {
                /**
                 * The nested classes run from ch5 down to ch1; the order of classes and fields has
                 * no effect on any value.
                 */
                public  class ch5 {
                    public static final String DIANSHI_ATLAS = "claz/mainStage/anim/ch5/dianshi.atlas";
                    public static final String DIANSHI_JSON = "claz/mainStage/anim/ch5/dianshi.json";
                    public static final String DIANSHI_PNG = "claz/mainStage/anim/ch5/dianshi.png";
                }

                public  class ch4 {
                    public static final String GUATU_ATLAS = "claz/mainStage/anim/ch4/guatu.atlas";
                    public static final String GUATU_JSON = "claz/mainStage/anim/ch4/guatu.json";
                    public static final String GUATU_PNG = "claz/mainStage/anim/ch4/guatu.png";
                }

                public  class ch3 {
                    public static final String FANGTI_ATLAS = "claz/mainStage/anim/ch3/fangti.atlas";
                    public static final String FANGTI_JSON = "claz/mainStage/anim/ch3/fangti.json";
                    public static final String FANGTI_PNG = "claz/mainStage/anim/ch3/fangti.png";
                }

                public  class ch2 {
                    public static final String ERDUO_ATLAS = "claz/mainStage/anim/ch2/erduo.atlas";
                    public static final String ERDUO_JSON = "claz/mainStage/anim/ch2/erduo.json";
                    public static final String ERDUO_PNG = "claz/mainStage/anim/ch2/erduo.png";
                }

                public  class ch1 {
                    public static final String MAOBI_ATLAS = "claz/mainStage/anim/ch1/maobi.atlas";
                    public static final String MAOBI_JSON = "claz/mainStage/anim/ch1/maobi.json";
                    public static final String MAOBI_PNG = "claz/mainStage/anim/ch1/maobi.png";
                }

            }

        }

        public  class image {
        }

    }

    /**
     * The only chapter with files directly in its own folder as well as in a subfolder; the other
     * chapters put every file under a subfolder such as splash or gNNN.
     */
    public  class ch5 {
        /**
         * Two base names sit here: "l00rz001_ch5_bg" with a .png and .fnt pair, and "l00rz001_ch5"
         * with .png, .fnt and .json; the field names keep the bases apart as CH5_BG_ and CH5_.
         */
        public static final String CH5_BG_PNG = "ch5/l00rz001_ch5_bg.png";
        public static final String CH5_BG_FNT = "ch5/l00rz001_ch5_bg.fnt";
        public static final String CH5_PNG = "ch5/l00rz001_ch5.png";
        public static final String CH5_FNT = "ch5/l00rz001_ch5.fnt";
        public static final String CH5_JSON = "ch5/l00rz001_ch5.json";

        /**
         * All five chapters have a splash class of this shape: an .atlas, .json and .png triple on
         * one base name, plus an .mp3 whose name is that base with "svo_" in front, here
         * "svo_youshengyuedu.mp3".
         */
        public  class splash {
            public static final String YOUSHENGYUEDU_ATLAS = "ch5/splash/youshengyuedu.atlas";
            public static final String YOUSHENGYUEDU_JSON = "ch5/splash/youshengyuedu.json";
            public static final String YOUSHENGYUEDU_PNG = "ch5/splash/youshengyuedu.png";
            public static final String SVO_YOUSHENGYUEDU_MP3 = "ch5/splash/svo_youshengyuedu.mp3";
        }

    }

    /**
     * Holds only the splash folder and one game folder, g028; each path below starts "ch4/".
     */
    public  class ch4 {
        public  class splash {
            public static final String JUZIPAIXU_ATLAS = "ch4/splash/juzipaixu.atlas";
            public static final String JUZIPAIXU_JSON = "ch4/splash/juzipaixu.json";
            public static final String JUZIPAIXU_PNG = "ch4/splash/juzipaixu.png";
            /**
             * Shares its simple name with g028.sound.SVO_JUZIPAIXU_MP3, but the paths differ in
             * folder and in the "l00rz001_" prefix: "ch4/splash/svo_juzipaixu.mp3" against
             * "ch4/g028/sound/l00rz001_svo_juzipaixu.mp3".
             */
            public static final String SVO_JUZIPAIXU_MP3 = "ch4/splash/svo_juzipaixu.mp3";
        }

        /**
         * Every file under this folder starts with "l00rz001_", which the field names drop; the
         * sound, image and anim classes each add one folder level to the path.
         */
        public  class g028 {
            /**
             * Fields are in alphabetical order of file name, grouped by the leading LVO_, SFX_ or
             * SVO_ part; keeping that order gives a new entry a single clear place.
             */
            public  class sound {
                public static final String LVO_BEGIN_MP3 = "ch4/g028/sound/l00rz001_lvo_begin.mp3";
                public static final String LVO_BGM_MP3 = "ch4/g028/sound/l00rz001_lvo_bgm.mp3";
                public static final String SFX_FROGJUMP_MP3 = "ch4/g028/sound/l00rz001_sfx_frogjump.mp3";
                public static final String SFX_IMPLANT_MP3 = "ch4/g028/sound/l00rz001_sfx_implant.mp3";
                public static final String SFX_INTOWATER_MP3 = "ch4/g028/sound/l00rz001_sfx_intowater.mp3";
                public static final String SFX_PICKUP_MP3 = "ch4/g028/sound/l00rz001_sfx_pickup.mp3";
                public static final String SFX_RIGHT_MP3 = "ch4/g028/sound/l00rz001_sfx_right.mp3";
                public static final String SFX_WRONG_MP3 = "ch4/g028/sound/l00rz001_sfx_wrong.mp3";
                public static final String SVO_CLOUD_MP3 = "ch4/g028/sound/l00rz001_svo_cloud.mp3";
                public static final String SVO_FIRE_MP3 = "ch4/g028/sound/l00rz001_svo_fire.mp3";
                public static final String SVO_JUZIPAIXU_MP3 = "ch4/g028/sound/l00rz001_svo_juzipaixu.mp3";
                public static final String SVO_MOOM_MP3 = "ch4/g028/sound/l00rz001_svo_moom.mp3";
                public static final String SVO_MOUTAIN_MP3 = "ch4/g028/sound/l00rz001_svo_moutain.mp3";
                /**
                 * Six numbered pairs, s1 through s6, each with suffixes _0 and _1, twelve
                 * constants in all; both numbers pass straight into the file name, so SVO_S3_1_MP3
                 * is "ch4/g028/sound/l00rz001_svo_s3_1.mp3".
                 */
                public static final String SVO_S1_0_MP3 = "ch4/g028/sound/l00rz001_svo_s1_0.mp3";
                public static final String SVO_S1_1_MP3 = "ch4/g028/sound/l00rz001_svo_s1_1.mp3";
                public static final String SVO_S2_0_MP3 = "ch4/g028/sound/l00rz001_svo_s2_0.mp3";
                public static final String SVO_S2_1_MP3 = "ch4/g028/sound/l00rz001_svo_s2_1.mp3";
                public static final String SVO_S3_0_MP3 = "ch4/g028/sound/l00rz001_svo_s3_0.mp3";
                public static final String SVO_S3_1_MP3 = "ch4/g028/sound/l00rz001_svo_s3_1.mp3";
                public static final String SVO_S4_0_MP3 = "ch4/g028/sound/l00rz001_svo_s4_0.mp3";
                public static final String SVO_S4_1_MP3 = "ch4/g028/sound/l00rz001_svo_s4_1.mp3";
                public static final String SVO_S5_0_MP3 = "ch4/g028/sound/l00rz001_svo_s5_0.mp3";
                public static final String SVO_S5_1_MP3 = "ch4/g028/sound/l00rz001_svo_s5_1.mp3";
                public static final String SVO_S6_0_MP3 = "ch4/g028/sound/l00rz001_svo_s6_0.mp3";
                public static final String SVO_S6_1_MP3 = "ch4/g028/sound/l00rz001_svo_s6_1.mp3";
                public static final String SVO_SUN_MP3 = "ch4/g028/sound/l00rz001_svo_sun.mp3";
                public static final String SVO_WATER_MP3 = "ch4/g028/sound/l00rz001_svo_water.mp3";
            }

            /**
             * LOTUS_LEAF_PNG here and anim.LOTUS_LEAF_PNG name files with the same file name,
             * "l00rz001_lotus_leaf.png", in different folders, image and anim.
             */
            public  class image {
                public static final String BG_PNG = "ch4/g028/image/l00rz001_bg.png";
                public static final String LOTUS_LEAF_PNG = "ch4/g028/image/l00rz001_lotus_leaf.png";
                /**
                 * SENTENCE_r_c runs r from 0 to 5 and, for each r, c over 0, 1, 3 and 4, 24
                 * constants. Constants cannot be indexed, so code picking one by number must name
                 * the field or build the matching string: for r=2, c=3 the pattern
                 * "ch4/g028/image/l00rz001_sentence_" + r + "_" + c + ".png" gives the value of
                 * SENTENCE_2_3_PNG.
                 */
                public static final String SENTENCE_0_0_PNG = "ch4/g028/image/l00rz001_sentence_0_0.png";
                public static final String SENTENCE_0_1_PNG = "ch4/g028/image/l00rz001_sentence_0_1.png";
                public static final String SENTENCE_0_3_PNG = "ch4/g028/image/l00rz001_sentence_0_3.png";
                public static final String SENTENCE_0_4_PNG = "ch4/g028/image/l00rz001_sentence_0_4.png";
                public static final String SENTENCE_1_0_PNG = "ch4/g028/image/l00rz001_sentence_1_0.png";
                public static final String SENTENCE_1_1_PNG = "ch4/g028/image/l00rz001_sentence_1_1.png";
                public static final String SENTENCE_1_3_PNG = "ch4/g028/image/l00rz001_sentence_1_3.png";
                public static final String SENTENCE_1_4_PNG = "ch4/g028/image/l00rz001_sentence_1_4.png";
                public static final String SENTENCE_2_0_PNG = "ch4/g028/image/l00rz001_sentence_2_0.png";
                public static final String SENTENCE_2_1_PNG = "ch4/g028/image/l00rz001_sentence_2_1.png";
                public static final String SENTENCE_2_3_PNG = "ch4/g028/image/l00rz001_sentence_2_3.png";
                public static final String SENTENCE_2_4_PNG = "ch4/g028/image/l00rz001_sentence_2_4.png";
                public static final String SENTENCE_3_0_PNG = "ch4/g028/image/l00rz001_sentence_3_0.png";
                public static final String SENTENCE_3_1_PNG = "ch4/g028/image/l00rz001_sentence_3_1.png";
                public static final String SENTENCE_3_3_PNG = "ch4/g028/image/l00rz001_sentence_3_3.png";
                public static final String SENTENCE_3_4_PNG = "ch4/g028/image/l00rz001_sentence_3_4.png";
                public static final String SENTENCE_4_0_PNG = "ch4/g028/image/l00rz001_sentence_4_0.png";
                public static final String SENTENCE_4_1_PNG = "ch4/g028/image/l00rz001_sentence_4_1.png";
                public static final String SENTENCE_4_3_PNG = "ch4/g028/image/l00rz001_sentence_4_3.png";
                public static final String SENTENCE_4_4_PNG = "ch4/g028/image/l00rz001_sentence_4_4.png";
                public static final String SENTENCE_5_0_PNG = "ch4/g028/image/l00rz001_sentence_5_0.png";
                public static final String SENTENCE_5_1_PNG = "ch4/g028/image/l00rz001_sentence_5_1.png";
                public static final String SENTENCE_5_3_PNG = "ch4/g028/image/l00rz001_sentence_5_3.png";
                public static final String SENTENCE_5_4_PNG = "ch4/g028/image/l00rz001_sentence_5_4.png";
            }

            /**
             * Three .atlas, .json and .png triples on the bases frog, lotus_leaf and lotus; LOTUS_
             * and LOTUS_LEAF_ are separate bases, not one file family.
             */
            public  class anim {
                public static final String FROG_ATLAS = "ch4/g028/anim/l00rz001_frog.atlas";
                public static final String FROG_JSON = "ch4/g028/anim/l00rz001_frog.json";
                public static final String FROG_PNG = "ch4/g028/anim/l00rz001_frog.png";
                public static final String LOTUS_LEAF_ATLAS = "ch4/g028/anim/l00rz001_lotus_leaf.atlas";
                public static final String LOTUS_LEAF_JSON = "ch4/g028/anim/l00rz001_lotus_leaf.json";
                public static final String LOTUS_LEAF_PNG = "ch4/g028/anim/l00rz001_lotus_leaf.png";
                public static final String LOTUS_ATLAS = "ch4/g028/anim/l00rz001_lotus.atlas";
                public static final String LOTUS_JSON = "ch4/g028/anim/l00rz001_lotus.json";
                public static final String LOTUS_PNG = "ch4/g028/anim/l00rz001_lotus.png";
            }

        }

    }

    /**
     * Unlike ch1, ch2 and ch4, the sound, image and anim classes sit directly under the chapter
     * with no gNNN level, so paths begin "ch3/sound/", "ch3/image/" or "ch3/anim/".
     */
    public  class ch3 {
        public  class splash {
            public static final String ZUCITIANKONG_ATLAS = "ch3/splash/zucitiankong.atlas";
            public static final String ZUCITIANKONG_JSON = "ch3/splash/zucitiankong.json";
            public static final String ZUCITIANKONG_PNG = "ch3/splash/zucitiankong.png";
            public static final String SVO_ZUCITIANKONG_MP3 = "ch3/splash/svo_zucitiankong.mp3";
        }

        /**
         * File names in this folder carry the "l00rz001_" prefix, while those in ch3/image and
         * ch3/anim do not, so the file name on disk, not the field name, gives the string to
         * write.
         */
        public  class sound {
            public static final String LVO_BEGIN_MP3 = "ch3/sound/l00rz001_lvo_begin.mp3";
            /**
             * Its file starts with "bgm_" rather than the "lvo_bgm" form used by other folders, so
             * the field name follows it as BGM_CH3_MP3.
             */
            public static final String BGM_CH3_MP3 = "ch3/sound/l00rz001_bgm_ch3.mp3";
            public static final String SFX_RIGHT_MP3 = "ch3/sound/l00rz001_sfx_right.mp3";
            public static final String SFX_WRONG_MP3 = "ch3/sound/l00rz001_sfx_wrong.mp3";
            public static final String SVO_BAIYUN_MP3 = "ch3/sound/l00rz001_svo_baiyun.mp3";
            public static final String SVO_DASHAN_MP3 = "ch3/sound/l00rz001_svo_dashan.mp3";
            public static final String SVO_HESHUI_MP3 = "ch3/sound/l00rz001_svo_heshui.mp3";
            public static final String SVO_HUOBA_MP3 = "ch3/sound/l00rz001_svo_huoba.mp3";
            public static final String SVO_LUORI_MP3 = "ch3/sound/l00rz001_svo_luori.mp3";
            public static final String SVO_YUELIANG_MP3 = "ch3/sound/l00rz001_svo_yueliang.mp3";
        }

        /**
         * Mixes scene layers, picture images and button images in one folder; every file name is
         * bare, with no prefix, so each field name is just the upper-cased file name.
         */
        public  class image {
            public static final String FG_PNG = "ch3/image/fg.png";
            public static final String GRASS_PNG = "ch3/image/grass.png";
            public static final String GROUND_PNG = "ch3/image/ground.png";
            public static final String NIGHT_BG_PNG = "ch3/image/night_bg.png";
            public static final String DAY_BG_PNG = "ch3/image/day_bg.png";
            public static final String BANK_PNG = "ch3/image/bank.png";
            public static final String CLOUD_PNG = "ch3/image/cloud.png";
            public static final String DASHAN_PNG = "ch3/image/dashan.png";
            public static final String HUOBA_PNG = "ch3/image/huoba.png";
            public static final String LUORI_PNG = "ch3/image/luori.png";
            public static final String YUELIANG_PNG = "ch3/image/yueliang.png";
            public static final String BAIYUN_PNG = "ch3/image/baiyun.png";
            public static final String RI_PNG = "ch3/image/ri.png";
            public static final String HESHUI_PNG = "ch3/image/heshui.png";
            public static final String HUO_PNG = "ch3/image/huo.png";
            public static final String SHAN_PNG = "ch3/image/shan.png";
            public static final String SHUI_PNG = "ch3/image/shui.png";
            public static final String YUE_PNG = "ch3/image/yue.png";
            public static final String YUN_PNG = "ch3/image/yun.png";
            /**
             * From here six subjects, cloud, fire, mountain, moon, sun and water, each get a _btn
             * and a _wrong image, twelve constants in pairs; BUTTON_PNG above stands alone with no
             * _wrong partner.
             */
            public static final String BUTTON_PNG = "ch3/image/button.png";
            public static final String CLOUD_BTN_PNG = "ch3/image/cloud_btn.png";
            public static final String CLOUD_WRONG_PNG = "ch3/image/cloud_wrong.png";
            public static final String FIRE_BTN_PNG = "ch3/image/fire_btn.png";
            public static final String FIRE_WRONG_PNG = "ch3/image/fire_wrong.png";
            public static final String MOUNTAIN_BTN_PNG = "ch3/image/mountain_btn.png";
            public static final String MOUNTAIN_WRONG_PNG = "ch3/image/mountain_wrong.png";
            public static final String MOON_BTN_PNG = "ch3/image/moon_btn.png";
            public static final String MOON_WRONG_PNG = "ch3/image/moon_wrong.png";
            public static final String SUN_BTN_PNG = "ch3/image/sun_btn.png";
            public static final String SUN_WRONG_PNG = "ch3/image/sun_wrong.png";
            public static final String WATER_BTN_PNG = "ch3/image/water_btn.png";
            public static final String WATER_WRONG_PNG = "ch3/image/water_wrong.png";
        }

        /**
         * Five .json, .atlas and .png triples on the bases sun, moom, mountain, water and fire;
         * here the .json is listed first, elsewhere the .atlas, which changes nothing.
         */
        public  class anim {
            public static final String SUN_JSON = "ch3/anim/sun.json";
            public static final String SUN_ATLAS = "ch3/anim/sun.atlas";
            public static final String SUN_PNG = "ch3/anim/sun.png";
            public static final String MOOM_JSON = "ch3/anim/moom.json";
            public static final String MOOM_ATLAS = "ch3/anim/moom.atlas";
            public static final String MOOM_PNG = "ch3/anim/moom.png";
            public static final String MOUNTAIN_JSON = "ch3/anim/mountain.json";
            public static final String MOUNTAIN_ATLAS = "ch3/anim/mountain.atlas";
            public static final String MOUNTAIN_PNG = "ch3/anim/mountain.png";
            public static final String WATER_JSON = "ch3/anim/water.json";
            public static final String WATER_ATLAS = "ch3/anim/water.atlas";
            public static final String WATER_PNG = "ch3/anim/water.png";
            public static final String FIRE_JSON = "ch3/anim/fire.json";
            /**
             * The extra space after String in this and the next line has no effect on the
             * declaration.
             */
            public static final String  FIRE_ATLAS = "ch3/anim/fire.atlas";
            public static final String  FIRE_PNG = "ch3/anim/fire.png";
        }

    }

    /**
     * Besides splash, holds two game folders, g026 and g025, with the same sound, image and anim
     * split but different files in each.
     */
    public  class ch2 {
        public  class splash {
            public static final String BIANZIBIANYIN_ATLAS = "ch2/splash/bianzibianyin.atlas";
            public static final String BIANZIBIANYIN_JSON = "ch2/splash/bianzibianyin.json";
            public static final String BIANZIBIANYIN_PNG = "ch2/splash/bianzibianyin.png";
            public static final String SVO_BIANZIBIANYIN_MP3 = "ch2/splash/svo_bianzibianyin.mp3";
        }

        /**
         * Every file below starts with "l00rz001_", dropped from the field names.
         */
        public  class g026 {
            public  class sound {
                public static final String LVO_BEGIN_MP3 = "ch2/g026/sound/l00rz001_lvo_begin.mp3";
                public static final String LVO_BGM_MP3 = "ch2/g026/sound/l00rz001_lvo_bgm.mp3";
                public static final String SFX_SHANGGOU_MP3 = "ch2/g026/sound/l00rz001_sfx_shanggou.mp3";
                public static final String SFX_TAOLI_MP3 = "ch2/g026/sound/l00rz001_sfx_taoli.mp3";
                public static final String SVO_CLOUD_MP3 = "ch2/g026/sound/l00rz001_svo_cloud.mp3";
                public static final String SVO_FIRE_MP3 = "ch2/g026/sound/l00rz001_svo_fire.mp3";
                public static final String SVO_MOON_MP3 = "ch2/g026/sound/l00rz001_svo_moon.mp3";
                public static final String SVO_MOUTAIN_MP3 = "ch2/g026/sound/l00rz001_svo_moutain.mp3";
                public static final String SVO_SUN_MP3 = "ch2/g026/sound/l00rz001_svo_sun.mp3";
                public static final String SVO_WATER_MP3 = "ch2/g026/sound/l00rz001_svo_water.mp3";
            }

            /**
             * BG_PNG and BG2_PNG, and BUBBLE_PNG and BUBBLE_SMALL_PNG, are separate files whose
             * names differ only by a suffix.
             */
            public  class image {
                public static final String BG2_PNG = "ch2/g026/image/l00rz001_bg2.png";
                public static final String BG_PNG = "ch2/g026/image/l00rz001_bg.png";
                /**
                 * A file of the same name, "l00rz001_bubble.png", also sits in the anim folder as
                 * anim.BUBBLE_PNG; only the enclosing class tells the two apart.
                 */
                public static final String BUBBLE_PNG = "ch2/g026/image/l00rz001_bubble.png";
                public static final String BUBBLE_SMALL_PNG = "ch2/g026/image/l00rz001_bubble_small.png";
                public static final String CLOUD_PNG = "ch2/g026/image/l00rz001_cloud.png";
                public static final String FIRE_PNG = "ch2/g026/image/l00rz001_fire.png";
                public static final String FISH_BOX_PNG = "ch2/g026/image/l00rz001_fish_box.png";
                public static final String HUO_PNG = "ch2/g026/image/l00rz001_huo.png";
                public static final String LABEL_PNG = "ch2/g026/image/l00rz001_label.png";
                public static final String MOON_PNG = "ch2/g026/image/l00rz001_moon.png";
                public static final String MOUNTAIN_PNG = "ch2/g026/image/l00rz001_mountain.png";
                public static final String RI_PNG = "ch2/g026/image/l00rz001_ri.png";
                public static final String SEA_PNG = "ch2/g026/image/l00rz001_sea.png";
                public static final String SHAN_PNG = "ch2/g026/image/l00rz001_shan.png";
                public static final String SHUI_PNG = "ch2/g026/image/l00rz001_shui.png";
                public static final String SUN_PNG = "ch2/g026/image/l00rz001_sun.png";
                public static final String WATER_PNG = "ch2/g026/image/l00rz001_water.png";
                public static final String YUE_PNG = "ch2/g026/image/l00rz001_yue.png";
                public static final String YUN_PNG = "ch2/g026/image/l00rz001_yun.png";
            }

            /**
             * Eight .atlas, .json and .png triples: bubble, fish1 to fish5, island and
             * lianmao_fish.
             */
            public  class anim {
                public static final String BUBBLE_ATLAS = "ch2/g026/anim/l00rz001_bubble.atlas";
                public static final String BUBBLE_JSON = "ch2/g026/anim/l00rz001_bubble.json";
                public static final String BUBBLE_PNG = "ch2/g026/anim/l00rz001_bubble.png";
                /**
                 * FISH1 to FISH5 are five separate fields with no array over them, so code working
                 * through all the fish has to list each name.
                 */
                public static final String FISH1_ATLAS = "ch2/g026/anim/l00rz001_fish1.atlas";
                public static final String FISH1_JSON = "ch2/g026/anim/l00rz001_fish1.json";
                public static final String FISH1_PNG = "ch2/g026/anim/l00rz001_fish1.png";
                public static final String FISH2_ATLAS = "ch2/g026/anim/l00rz001_fish2.atlas";
                public static final String FISH2_JSON = "ch2/g026/anim/l00rz001_fish2.json";
                public static final String FISH2_PNG = "ch2/g026/anim/l00rz001_fish2.png";
                public static final String FISH3_ATLAS = "ch2/g026/anim/l00rz001_fish3.atlas";
                public static final String FISH3_JSON = "ch2/g026/anim/l00rz001_fish3.json";
                public static final String FISH3_PNG = "ch2/g026/anim/l00rz001_fish3.png";
                public static final String FISH4_ATLAS = "ch2/g026/anim/l00rz001_fish4.atlas";
                public static final String FISH4_JSON = "ch2/g026/anim/l00rz001_fish4.json";
                public static final String FISH4_PNG = "ch2/g026/anim/l00rz001_fish4.png";
                public static final String FISH5_ATLAS = "ch2/g026/anim/l00rz001_fish5.atlas";
                public static final String FISH5_JSON = "ch2/g026/anim/l00rz001_fish5.json";
                public static final String FISH5_PNG = "ch2/g026/anim/l00rz001_fish5.png";
                public static final String ISLAND_ATLAS = "ch2/g026/anim/l00rz001_island.atlas";
                public static final String ISLAND_JSON = "ch2/g026/anim/l00rz001_island.json";
                public static final String ISLAND_PNG = "ch2/g026/anim/l00rz001_island.png";
                /**
                 * Here the base name itself holds an underscore, "lianmao_fish", so the last
                 * segment of the field name is the extension and everything before it is the base.
                 */
                public static final String LIANMAO_FISH_ATLAS = "ch2/g026/anim/l00rz001_lianmao_fish.atlas";
                public static final String LIANMAO_FISH_JSON = "ch2/g026/anim/l00rz001_lianmao_fish.json";
                public static final String LIANMAO_FISH_PNG = "ch2/g026/anim/l00rz001_lianmao_fish.png";
            }

        }

        /**
         * Same sound, image and anim split as g026, but anim goes one level deeper.
         */
        public  class g025 {
            public  class sound {
                public static final String LVO_BEGIN_MP3 = "ch2/g025/sound/l00rz001_lvo_begin.mp3";
                public static final String LVO_BGM_MP3 = "ch2/g025/sound/l00rz001_lvo_bgm.mp3";
                /**
                 * These two files share "sfx_baluobo_" and differ only by the _right or _wrong
                 * ending.
                 */
                public static final String SFX_BALUOBO_RIGHT_MP3 = "ch2/g025/sound/l00rz001_sfx_baluobo_right.mp3";
                public static final String SFX_BALUOBO_WRONG_MP3 = "ch2/g025/sound/l00rz001_sfx_baluobo_wrong.mp3";
                public static final String SVO_CLOUD_MP3 = "ch2/g025/sound/l00rz001_svo_cloud.mp3";
                public static final String SVO_FIRE_MP3 = "ch2/g025/sound/l00rz001_svo_fire.mp3";
                public static final String SVO_MOON_MP3 = "ch2/g025/sound/l00rz001_svo_moon.mp3";
                public static final String SVO_MOUTAIN_MP3 = "ch2/g025/sound/l00rz001_svo_moutain.mp3";
                public static final String SVO_SUN_MP3 = "ch2/g025/sound/l00rz001_svo_sun.mp3";
                public static final String SVO_WATER_MP3 = "ch2/g025/sound/l00rz001_svo_water.mp3";
            }

            /**
             * Seven images: one background and six subjects, cloud, fire, moon, mountain, sun and
             * water, each a single image.
             */
            public  class image {
                public static final String BG_PNG = "ch2/g025/image/l00rz001_bg.png";
                public static final String CLOUD_PNG = "ch2/g025/image/l00rz001_cloud.png";
                public static final String FIRE_PNG = "ch2/g025/image/l00rz001_fire.png";
                public static final String MOON_PNG = "ch2/g025/image/l00rz001_moon.png";
                public static final String MOUNTAIN_PNG = "ch2/g025/image/l00rz001_mountain.png";
                public static final String SUN_PNG = "ch2/g025/image/l00rz001_sun.png";
                public static final String WATER_PNG = "ch2/g025/image/l00rz001_water.png";
            }

            /**
             * Unlike g026, each animation gets its own subfolder and nested class, so paths are
             * one level deeper, e.g. "ch2/g025/anim/scarecrow/l00rz001_scarecrow.atlas", read as
             * Rl00rz001.ch2.g025.anim.scarecrow.SCARECROW_ATLAS.
             */
            public  class anim {

                /**
                 * The base name repeats the folder name, so the field name repeats the class name.
                 */
                public  class scarecrow {
                    public static final String SCARECROW_ATLAS = "ch2/g025/anim/scarecrow/l00rz001_scarecrow.atlas";
                    public static final String SCARECROW_JSON = "ch2/g025/anim/scarecrow/l00rz001_scarecrow.json";
                    public static final String SCARECROW_PNG = "ch2/g025/anim/scarecrow/l00rz001_scarecrow.png";
                }

                public  class radish {
                    public static final String RADISH_ATLAS = "ch2/g025/anim/radish/l00rz001_radish.atlas";
                    public static final String RADISH_JSON = "ch2/g025/anim/radish/l00rz001_radish.json";
                    public static final String RADISH_PNG = "ch2/g025/anim/radish/l00rz001_radish.png";
                }

                public  class rabbit {
                    public static final String RABBIT_ATLAS = "ch2/g025/anim/rabbit/l00rz001_rabbit.atlas";
                    public static final String RABBIT_JSON = "ch2/g025/anim/rabbit/l00rz001_rabbit.json";
                    public static final String RABBIT_PNG = "ch2/g025/anim/rabbit/l00rz001_rabbit.png";
                }

            }

        }

    }

    /**
     * Holds splash and two game folders, g024 and g023, with near-identical subject lists but
     * separate file copies.
     */
    public  class ch1 {
        public  class splash {
            public static final String RENSHIHANZI_ATLAS = "ch1/splash/renshihanzi.atlas";
            public static final String RENSHIHANZI_JSON = "ch1/splash/renshihanzi.json";
            public static final String RENSHIHANZI_PNG = "ch1/splash/renshihanzi.png";
            public static final String SVO_RENSHIHANZI_MP3 = "ch1/splash/svo_renshihanzi.mp3";
        }

        /**
         * Has sound and image classes only, no anim.
         */
        public  class g024 {
            /**
             * These file names have no "l00rz001_" prefix, though the image files next door do, so
             * only the folder part of the path repeats the pattern of ch2 and ch4.
             */
            public  class sound {
                /**
                 * The file name itself holds the chapter and folder, "lvo_ch1_g024.mp3", so this
                 * clip's name differs from the g023 one even though both sit in folders called
                 * sound.
                 */
                public static final String LVO_CH1_G024_MP3 = "ch1/g024/sound/lvo_ch1_g024.mp3";
                public static final String SVO_CLOUD_MP3 = "ch1/g024/sound/svo_cloud.mp3";
                public static final String SVO_FIRE_MP3 = "ch1/g024/sound/svo_fire.mp3";
                public static final String SVO_MOON_MP3 = "ch1/g024/sound/svo_moon.mp3";
                public static final String SVO_MOUNTAIN_MP3 = "ch1/g024/sound/svo_mountain.mp3";
                public static final String SVO_SUN_MP3 = "ch1/g024/sound/svo_sun.mp3";
                public static final String SVO_WATER_MP3 = "ch1/g024/sound/svo_water.mp3";
                /**
                 * The only background-music clip in this folder, listed after the svo_ clips;
                 * position has no effect on its value.
                 */
                public static final String BGM_CH1_MP3 = "ch1/g024/sound/bgm_ch1.mp3";

            }

            /**
             * One background plus six subjects, cloud, fire, moon, mountain, sun and water, each
             * with a plain image and a _word image, thirteen constants.
             */
            public  class image {
                public static final String BG_PNG = "ch1/g024/image/l00rz001_bg.png";
                public static final String CLOUD_PNG = "ch1/g024/image/l00rz001_cloud.png";
                public static final String CLOUD_WORD_PNG = "ch1/g024/image/l00rz001_cloud_word.png";
                public static final String FIRE_PNG = "ch1/g024/image/l00rz001_fire.png";
                public static final String FIRE_WORD_PNG = "ch1/g024/image/l00rz001_fire_word.png";
                public static final String MOON_PNG = "ch1/g024/image/l00rz001_moon.png";
                public static final String MOON_WORD_PNG = "ch1/g024/image/l00rz001_moon_word.png";
                public static final String MOUNTAIN_PNG = "ch1/g024/image/l00rz001_mountain.png";
                public static final String MOUNTAIN_WORD_PNG = "ch1/g024/image/l00rz001_mountain_word.png";
                public static final String SUN_PNG = "ch1/g024/image/l00rz001_sun.png";
                public static final String SUN_WORD_PNG = "ch1/g024/image/l00rz001_sun_word.png";
                public static final String WATER_PNG = "ch1/g024/image/l00rz001_water.png";
                public static final String WATER_WORD_PNG = "ch1/g024/image/l00rz001_water_word.png";
            }

        }

        /**
         * Sound holds the same six svo_ clips as g024 but no background-music file, and adds an
         * anim folder.
         */
        public  class g023 {
            public  class sound {
                /**
                 * As in g024 the file name carries chapter and folder, here "lvo_ch1_g023.mp3".
                 */
                public static final String LVO_CH1_G023_MP3 = "ch1/g023/sound/lvo_ch1_g023.mp3";
                public static final String SVO_CLOUD_MP3 = "ch1/g023/sound/svo_cloud.mp3";
                public static final String SVO_FIRE_MP3 = "ch1/g023/sound/svo_fire.mp3";
                public static final String SVO_MOON_MP3 = "ch1/g023/sound/svo_moon.mp3";
                public static final String SVO_MOUNTAIN_MP3 = "ch1/g023/sound/svo_mountain.mp3";
                public static final String SVO_SUN_MP3 = "ch1/g023/sound/svo_sun.mp3";
                public static final String SVO_WATER_MP3 = "ch1/g023/sound/svo_water.mp3";
            }

            /**
             * The g024 set of background plus six plain and _word image pairs, with HAT_PNG added,
             * fourteen constants.
             */
            public  class image {
                public static final String BG_PNG = "ch1/g023/image/l00rz001_bg.png";
                public static final String CLOUD_PNG = "ch1/g023/image/l00rz001_cloud.png";
                public static final String CLOUD_WORD_PNG = "ch1/g023/image/l00rz001_cloud_word.png";
                public static final String FIRE_PNG = "ch1/g023/image/l00rz001_fire.png";
                public static final String FIRE_WORD_PNG = "ch1/g023/image/l00rz001_fire_word.png";
                /**
                 * Has no counterpart in g024.
                 */
                public static final String HAT_PNG = "ch1/g023/image/l00rz001_hat.png";
                public static final String MOON_PNG = "ch1/g023/image/l00rz001_moon.png";
                public static final String MOON_WORD_PNG = "ch1/g023/image/l00rz001_moon_word.png";
                public static final String MOUNTAIN_PNG = "ch1/g023/image/l00rz001_mountain.png";
                public static final String MOUNTAIN_WORD_PNG = "ch1/g023/image/l00rz001_mountain_word.png";
                public static final String SUN_PNG = "ch1/g023/image/l00rz001_sun.png";
                public static final String SUN_WORD_PNG = "ch1/g023/image/l00rz001_sun_word.png";
                public static final String WATER_PNG = "ch1/g023/image/l00rz001_water.png";
                public static final String WATER_WORD_PNG = "ch1/g023/image/l00rz001_water_word.png";
            }

            /**
             * Its single animation gets its own subfolder, "ch1/g023/anim/magic/", in the
             * nested-class style used by ch2.g025.anim.
             */
            public  class anim {
                public  class magic {
                    public static final String MAGIC_ATLAS = "ch1/g023/anim/magic/l00rz001_magic.atlas";
                    public static final String MAGIC_JSON = "ch1/g023/anim/magic/l00rz001_magic.json";
                    public static final String MAGIC_PNG = "ch1/g023/anim/magic/l00rz001_magic.png";
                }

            }

        }

    }

}
