package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Any click on the attached actor closes the owning dialog, with no press tint.
 */
class PromptDialog$1 extends ClickListener {
    final /* synthetic */ PromptDialog this$0;

    PromptDialog$1(PromptDialog this$0) {
        this.this$0 = this$0;
    }

    /**
     * Closes the owning dialog on a completed click.
     */
    public void clicked(InputEvent event, float x, float y) {
        this.this$0.close();
    }
}
