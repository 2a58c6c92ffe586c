/*
 * Keeps one content-type string that callers share through getInstance, which creates the instance
 * lazily while holding the class lock. setType and setTypeFromLanguage write the value, and
 * getType falls back to "RZ" whenever the stored value is null or empty.
 */
package com.elrotro.mgarden.utils.ads;

public class ContentTypeSelector {

    static ContentTypeSelector instance;

    private String selectedType;

    public ContentTypeSelector() {
    }

    public String getType() {
        if (null == selectedType || selectedType.length() == 0) {
            return "RZ";
        } else {
            return selectedType;
        }
    }

    /**
     * A null code stores the name of RZ. Lesson codes store their own enum name. Video codes store
     * "SONG" for EGEN or EGZH and "VIDEO" for the rest. A code of any other type leaves the
     * earlier value in place.
     */
    public void setTypeFromLanguage(ClassManager.ClassCode classCode) {
        if(classCode == null)
        {
            selectedType = ClassManager.ClassCode.RZ.name();
            return;
        }
        if (classCode.type == ClassManager.ContentType.lesson) {
            selectedType = classCode.name();
        } else if (classCode.type == ClassManager.ContentType.video) {
            if (classCode == ClassManager.ClassCode.EGEN || classCode == ClassManager.ClassCode.EGZH) {
                selectedType = "SONG";
            } else {
                selectedType = "VIDEO";
            }
        }
    }

    public void setType(String selectedType) {
        if (null == selectedType || selectedType.length() == 0) {
            this.selectedType = "RZ";
        } else {
            this.selectedType = selectedType;
        }
    }

    public static ContentTypeSelector getInstance() {
        synchronized (ContentTypeSelector.class) {
            if (instance == null)
                instance = new ContentTypeSelector();
            return instance;
        }
    }

}
