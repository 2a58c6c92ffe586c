/*
 * Holds one process-wide LearningService, set by init, and an optional StateListener. Each init
 * call builds a new instance, which drops any listener set before, and getInstance returns null
 * until init has run.
 */
package com.elrotro.mgarden.utils.platform;

public class LearningRegistry {
    private static LearningRegistry instance;
    private LearningService service;
    private StateListener listener;

    public static void init(LearningService service) {
        instance = new LearningRegistry();
        instance.service = service;
    }

    public static LearningRegistry getInstance() {
        return instance;
    }

    public LearningService getService() {
        return service;
    }

    public StateListener getListener() {
        return listener;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

}
