package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Back button. It dims red to 0.8 while pressed, and touchDown returns true so touchUp arrives.
 * Any release closes the dialog.
 */
class PhoneLoginDialog$4 extends ClickListener {

    final PhoneLoginDialog this$0;

    PhoneLoginDialog$4(PhoneLoginDialog this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
    {
        event.getListenerActor().getColor().r = 0.8F;
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button)
    {
        event.getListenerActor().getColor().r = 1.0F;
        this$0.close();
    }
}
