/*
 * Receives the WeChat SDK's payment callbacks and reports the result to the user and to the rest
 * of the app. onCreate and onNewIntent pass the current intent to IWXAPI.handleIntent with this
 * activity as handler, and that dispatches to onReq and onResp. For type 5, onReq shows a loading
 * indicator. onResp hides it, logs an analytics event and notifies PayResultObservable when
 * errCode is 0, and then shows a ConfirmDialog. Dismissing that dialog finishes the activity, and
 * on success it also posts PaySuccessEvent on the Bus.
 */
package com.elrotro.appstore.en.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.bus.Bus;
import com.elrotro.appstore.rz.R;
import com.elrotro.mgarden.event.PaySuccessEvent;
import com.elrotro.mgarden.model.observer.PayResultObservable;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.dialog.ConfirmDialog;
import com.elrotro.mgarden.utils.AppInfoUtils;
import com.elrotro.mgarden.utils.DeviceInfoUtils;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onReq(BaseReq req) {
        // 类型 5 为支付
        if (req.getType() == 5) {
            showLoading("支付中···");
        }

    }

    @Override
    public void onResp(final BaseResp response) {
        // The loading indicator is hidden before the type check, so whatever onReq showed is
        // cleared for every response, not only for payments.
        dismissLoading();
        if (response.getType() == 5) {
            PayResp wxResp = (PayResp) response;
            // The analytics event and the observer notification fire at once, before the user sees
            // the dialog. PaySuccessEvent waits until the dialog is dismissed.
            if (wxResp.errCode == 0) {
                savePayResult(wxResp);
                Map<String, String> args = new HashMap<String, String>();
                args.put("goodsID", PrefsUtils.getStringWithDefault(StoreApplication.application, "SP_CURRENT_PAY_GOODS_ID", ""));
                args.put("type", "wxPay");
                args.put("channel", DeviceInfoUtils.getUmengChannel(StoreApplication.application));
                MobclickAgent.onEvent(WXPayEntryActivity.this, "kernel_pay_event", args);
                PayResultObservable.getInstance().notifyObservers();
            }
            // The dialog is shown for every outcome. For example, an errCode of -2 matches neither
            // 0 nor -1, so the dialog shows pay_cancel.
            ConfirmDialog dialog = new ConfirmDialog(WXPayEntryActivity.this);
            dialog.setOkText("确定");
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override  public void onDismiss(DialogInterface dialogInterface) {
                    // Finishing inside the dismiss callback keeps the activity alive while the
                    // dialog is on screen. The transition override right after it removes the
                    // closing animation.
                    WXPayEntryActivity.this.finish();
                    if (response.errCode == 0) {
                        Bus.post(new PaySuccessEvent());
                    }
                    WXPayEntryActivity.this.overridePendingTransition(0, 0);
                }
            });
            // 0 成功，-1 出错，其余为取消
            dialog.showDialog(
                    getString(response.errCode == 0 ? R.string.pay_ok : -1 == response.errCode ? R.string.pay_error : R.string.pay_cancel),
                    null, R.drawable.bg_recharge01);
        }
    }

    void savePayResult(PayResp wxResp) {
        String transaction = wxResp.transaction;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, AppInfoUtils.getWxAppId(getApplicationContext()));
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the intent that first started the
        // activity, and the SDK would handle that stale intent again.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }
}
