package com.elrotro.mgarden.dialog;

/**
 * Marks a channel stage: a LevelSelectDialog closed on it keeps its onClose, so the subject's
 * screen opens even when the level stays the same.
 */
public interface FlaggedChannel {
}
