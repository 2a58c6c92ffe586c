package com.elrotro.mgarden.dialog.prompt;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.PhoneNumberUtils;
import com.elrotro.mgarden.utils.widgets.Toast2;

/**
 * Login button. touchDown returns true so touchUp arrives. Any release runs the checks.
 */
class PhoneLoginDialog$3 extends ClickListener {

    final PhoneLoginDialog this$0;

    PhoneLoginDialog$3(PhoneLoginDialog this$0) {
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
        String phone = this$0.phoneForm.phoneField.getText();
        String verify = this$0.codeInput.inputField.getText();
        // Checks run in order: empty phone, phone format, empty code, code shorter than 4. Longer
        // codes pass. Login starts only on a LoginStage, and verify follows using the same
        // codeService.
        if ((phone == null) || (phone.length() == 0)) {
            Toast2.showMessage(this$0.getStage(), "手机号不为空");
            return;
        }
        if (!PhoneNumberUtils.isMobileNumber(phone)) {
            Toast2.showMessage(this$0.getStage(), "手机号格式错误");
            return;
        }
        if ((verify == null) || (verify.length() == 0)) {
            Toast2.showMessage(this$0.getStage(), "验证码不为空");
        } else if (verify.length() < 4) {
            Toast2.showMessage(this$0.getStage(), "验证码格式错误");
        } else {
            if ((this$0.getStage() != null) && ((this$0.getStage() instanceof LoginStage)))
            {
                ((LoginStage)this$0.getStage()).codeService.login(phone, verify);
                ((LoginStage)this$0.getStage()).verify(this$0, ((LoginStage)this$0.getStage()).codeService);
            }
        }
    }
}
