package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class PromptDialog$9 extends ClickListener {
    final /* synthetic */ PromptDialog this$0;

    PromptDialog$9(PromptDialog this$0) {
        this.this$0 = this$0;
    }

    /**
     * Lowering red tints the button while pressed; returning true claims the touch.
     */
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 0.8f;
        return true;
    }

    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().getColor().r = 1.0f;
        // Closes on any release, without checking the pointer is still over the actor.
        this.this$0.close();
    }
}
