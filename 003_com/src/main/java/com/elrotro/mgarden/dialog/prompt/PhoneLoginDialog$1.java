package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Closes the owning dialog on a completed click.
 */
class PhoneLoginDialog$1 extends ClickListener {

    final PhoneLoginDialog this$0;

    PhoneLoginDialog$1(PhoneLoginDialog this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        this$0.close();
    }
}
