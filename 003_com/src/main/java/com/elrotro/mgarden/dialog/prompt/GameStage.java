package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * The login stage (the panels also call it LoginStage): it shows PromptDialog first and switches
 * between the panels that share it. Every switch name the panels use (onPromptAction, verify,
 * onLoginSuccess, switchPage; closeDialog, hidePanel) is the one showPanel.
 */
public class GameStage extends com.elrotro.mgarden.utils.widgets.GameStage {
    final PromptDialog prompt;
    /** Register (the prompt's confirm buttons). */
    public final RegisterPanel confirmAction;
    /** Phone and SMS code, step one of a password reset (the prompt's cancel buttons). */
    public final PhoneLoginDialog cancelAction;
    /** Step two of the reset: it takes the phone and code of step one. */
    public final ResetPasswordPage codeService;
    /** The baby profile shown after registering. */
    public final BabyInfoDialog loginFlow;
    /** Where the reset page goes back to and where it goes when done. */
    public final Group previousPage, nextPage;

    public GameStage() {
        prompt = new PromptDialog(this);
        confirmAction = new RegisterPanel(this);
        cancelAction = new PhoneLoginDialog(this);
        codeService = new ResetPasswordPage(this);
        loginFlow = new BabyInfoDialog(this, "");
        previousPage = cancelAction;
        nextPage = prompt;
        addActor(prompt);
    }

    /** Shows the first panel again whenever the stage is entered (after a logout). */
    @Override
    public void onEnter() {
        super.onEnter();
        for (Group panel : new Group[]{confirmAction, cancelAction, codeService, loginFlow}) {
            panel.remove();
        }
        if (prompt.getStage() == null) {
            addActor(prompt);
        }
        prompt.setTouchable(Touchable.enabled);
    }

    /** Hides from and shows to; each panel turns its touch back on when it is added. */
    void showPanel(Group from, Group to) {
        from.remove();
        addActor(to);
    }

    public void onPromptAction(PromptDialog from, Group to) {
        showPanel(from, to);
    }

    public void verify(PhoneLoginDialog from, ResetPasswordPage to) {
        showPanel(from, to);
    }

    public void onLoginSuccess(RegisterPanel from, BabyInfoDialog to) {
        showPanel(from, to);
    }

    public void switchPage(ResetPasswordPage from, Group to) {
        showPanel(from, to);
    }

    public void closeDialog(BabyInfoDialog from) {
        showPanel(from, prompt);
    }

    public void hidePanel(RegisterPanel from) {
        showPanel(from, prompt);
    }

    @Override
    public void dispose() {
        if (persistent) {
            return;
        }
        super.dispose();
        prompt.dispose();
        confirmAction.dispose();
        cancelAction.dispose();
        codeService.dispose();
        loginFlow.dispose();
    }
}
