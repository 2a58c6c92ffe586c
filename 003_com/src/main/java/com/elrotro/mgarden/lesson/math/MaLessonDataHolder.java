package com.elrotro.mgarden.lesson.math;

/** What a math chapter card shows: its Spine file and the skin of that file. */
public class MaLessonDataHolder {
    public static class MaLessonData {
        public String animPath;
        public String animName;

        public MaLessonData(String animPath, String animName) {
            this.animPath = animPath;
            this.animName = animName;
        }
    }
}
