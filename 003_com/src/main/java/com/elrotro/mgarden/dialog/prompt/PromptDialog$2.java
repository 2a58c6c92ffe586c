package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Any click on the attached actor starts the owning dialog's login.
 */
class PromptDialog$2 extends ClickListener {
    final /* synthetic */ PromptDialog this$0;

    PromptDialog$2(PromptDialog this$0) {
        this.this$0 = this$0;
    }

    public void clicked(InputEvent event, float x, float y) {
        this.this$0.login();
    }
}
