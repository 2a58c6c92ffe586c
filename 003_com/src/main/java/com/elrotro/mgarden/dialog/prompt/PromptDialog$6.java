package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class PromptDialog$6 extends ClickListener {
    final /* synthetic */ PromptDialog this$0;

    PromptDialog$6(PromptDialog this$0) {
        this.this$0 = this$0;
    }

    /**
     * Lowering red tints the button while pressed; returning true claims the touch so touchUp
     * arrives.
     */
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 0.8f;
        return true;
    }

    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 1.0f;
        // Only a GameStage handles the confirm action. Touch is disabled first so further taps
        // cannot fire it again.
        if (!(this.this$0.getStage() == null || !(this.this$0.getStage() instanceof GameStage))) {
            this.this$0.setTouchable(Touchable.disabled);
            ((GameStage) this.this$0.getStage()).onPromptAction(this.this$0, ((GameStage) this.this$0.getStage()).confirmAction);
        }
    }
}
