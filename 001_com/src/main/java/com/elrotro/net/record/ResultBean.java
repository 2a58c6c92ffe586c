package com.elrotro.net.record;

import java.util.ArrayList;
import java.util.List;

/**
 * The marks of one recording: for each word, where it lies in the recording (ms) and how well it
 * was said.
 */
public class ResultBean {
    private List<Word> words = new ArrayList<Word>();

    public List<Word> getWords() {
        return words;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    public static class Word {
        private int start;
        private int end;
        private MDD mdd;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public MDD getMdd() {
            return mdd;
        }

        public void setMdd(MDD mdd) {
            this.mdd = mdd;
        }
    }
}
