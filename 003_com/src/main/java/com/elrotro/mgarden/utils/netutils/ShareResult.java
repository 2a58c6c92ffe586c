package com.elrotro.mgarden.utils.netutils;

/**
 * The outcome of a share, handed to LearningService.showShareResult.
 */
public class ShareResult extends NetResult {
}
