package com.mirato.bean;

/**
 * One play of a class (table rec_class).
 */
public class RecClassBean {
    private String uid;
    private String classId;
    private long clsStartTime;
    private long clsEndTime;
    private long clsStudyTime;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClsStartTime(long clsStartTime) {
        this.clsStartTime = clsStartTime;
    }

    public void setClsEndTime(long clsEndTime) {
        this.clsEndTime = clsEndTime;
    }

    public void setClsStudyTime(long clsStudyTime) {
        this.clsStudyTime = clsStudyTime;
    }
}
