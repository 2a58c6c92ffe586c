package com.elrotro.mgarden.dialog.prompt;

/**
 * Placeholder for the login stage (issue 10 writes it), so that GameSettings.logout compiles in
 * the bookshelf branch; the login branch's class replaces this file.
 */
public class GameStage extends com.elrotro.mgarden.utils.widgets.GameStage {
}
