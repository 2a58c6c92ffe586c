/*
 * Handles payment callbacks. onCreate and onNewIntent hand the current intent and this activity to
 * wxApi.a, and the two a overrides react. When req.a() equals 5, a loading dialog is shown. Any
 * response hides it. For a response whose a() is 5, a MessageDialog picks its text from field a.
 * When that field is 0, the code also records a Umeng event, notifies PayResultObservable, and
 * posts PaySuccessEvent through EventDispatcher once the dialog is dismissed.
 */
package com.elrotro.appstore.sz.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elrotro.appstore.rz.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.model.observer.PayResultObservable;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.utils.AppInfoUtils;
import com.elrotro.mgarden.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends BaseActivity implements com.e.a.b.h.b_2 {


    private com.e.a.b.h.a_2 wxApi;


    @Override
    public void a(com.e.a.b.d.a_2 req) {
        // 类型 5 为支付
        if (req.a() == 5) {
            showLoadDialog("支付中···");
        }

    }

    @Override
    public void a(final com.e.a.b.d.b_2 response) {
        // The loading dialog is hidden before the check on a(), so it is cleared even when the
        // value is not 5.
        dismissLoadDialog();
        if (response.a() == 5) {
            com.e.a.b.g.b_2 wxResp = (com.e.a.b.g.b_2) response;
            // On success, the side effects run before the dialog appears. The goods ID is read
            // from SP_CURRENT_PAY_GOODS_ID, with the default given here used when nothing is
            // stored.
            if (wxResp.a == 0) {
                savePayResult(wxResp);
                Map<String, String> args = new HashMap<String, String>();
                args.put("goodsID", SharedPreferencesUtils.getString(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", ""));
                args.put("type", "wxPay");
                args.put("channel", AppInfoUtils.getChannel(MGardenApplication.instance));
                MobclickAgent.onEvent(WXPayEntryActivity.this, "kernel_pay_event", args);
                PayResultObservable.getInstance().notifyObservers();
            }
            com.elrotro.mgarden.ui.dialog.MessageDialog dialog = new com.elrotro.mgarden.ui.dialog.MessageDialog(WXPayEntryActivity.this);
            dialog.setButtonText("确定");
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    WXPayEntryActivity.this.finish();
                    if (response.a == 0) {
                        com.elrotro.mgarden.event.EventDispatcher.post(new com.elrotro.mgarden.event.PaySuccessEvent());
                    }
                    WXPayEntryActivity.this.overridePendingTransition(0, 0);
                }
            });
            // 0 成功，-1 出错，其余为取消
            dialog.showMessage(
                    getString(response.a == 0 ? R.string.pay_ok : -1 == response.a ? R.string.pay_error : R.string.pay_cancel),
                    null, R.drawable.bg_recharge01);
        }
    }

    void savePayResult(com.e.a.b.g.b_2 wxResp) {
        String transaction = wxResp.e;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = com.e.a.b.h.d_2.a(this, AppInfoUtils.getWxAppId(getApplicationContext()));
        wxApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent first makes getIntent return this new one, so wxApi handles the
        // latest callback rather than the original one.
        setIntent(intent);
        wxApi.a(getIntent(), this);
    }
}
