package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.Toast2;

class PromptDialog$5 extends ClickListener {
    final /* synthetic */ PromptDialog this$0;

    PromptDialog$5(PromptDialog this$0) {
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
        // Without permission a toast notice is shown. The dialog closes in either case.
        if (!LearningRegistry.getInstance().getService().checkPermission(Gdx.app)) {
            Toast2.showMessage(this.this$0.getStage(), "开发中...");
        }
        this.this$0.close();
    }
}
