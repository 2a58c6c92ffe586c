package com.elrotro.g028;

/**
 * Sentence i of the game, about word i of cloud, mountain, sun, moon, water, fire. Its parts 0 and
 * 1 ride the two movable leaves, parts 2 and 3 (the images _3 and _4) lie on the fixed ones.
 */
public class Sentence {
    private static final String DIR = "ch4/g028/";
    private static final String[] WORDS = {"cloud", "moutain", "sun", "moom", "water", "fire"};
    private static final int[] PARTS = {0, 1, 3, 4};

    private final int index;

    public Sentence(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getSentenceSoundPath() {
        return DIR + "sound/l00rz001_svo_" + WORDS[index] + ".mp3";
    }

    public String getSentenceSoundPath0() {
        return DIR + "sound/l00rz001_svo_s" + (index + 1) + "_0.mp3";
    }

    public String getSentenceSoundPath1() {
        return DIR + "sound/l00rz001_svo_s" + (index + 1) + "_1.mp3";
    }

    public String getSentenceImagePath(int part) {
        return DIR + "image/l00rz001_sentence_" + index + "_" + PARTS[part] + ".png";
    }
}
