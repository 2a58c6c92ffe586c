/*
 * Wraps an HMS account client so a host Activity can connect, sign a user in and sign out,
 * reporting back through SignInListener. setListener starts the connection, and onReady fires once
 * connected. signIn hands its result to SignInCallback, which may launch a resolution Activity
 * with request code 281, 288 or 289, while connection errors the user can fix open a dialog with
 * code 280. The host must forward onActivityResult here, which routes each code to retrying
 * sign-in, reading the account or reporting failure. release detaches the listener and the
 * Activity.
 */
package com.elrotro.mgarden.request;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;
import com.huawei.hms.support.api.hwid.SignOutResult;
import com.elrotro.mgarden.utils.ToastUtils;

public class HuaweiSignInHelper implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Built once in the constructor and reused for every connect, sign-in and sign-out.
     */
    private HuaweiApiClient apiClient;

    /**
     * Set while a connection-error dialog is open, so repeated failures don't launch another one.
     * It is cleared only when the 280 result arrives.
     */
    private boolean resolvingError = false;

    /**
     * Needed to launch resolution Activities. After release it is null, and pending sign-in
     * results are then ignored.
     */
    private Activity activity;

    private SignInListener listener;

    public HuaweiSignInHelper(Activity activity) {
        this.activity = activity;
        // Default sign-in options plus the base scope. The client is built on the application
        // context rather than on the Activity itself.
        HuaweiIdSignInOptions options = new HuaweiIdSignInOptions.Builder(
                HuaweiIdSignInOptions.DEFAULT_SIGN_IN).build();

        apiClient = new HuaweiApiClient.Builder(activity.getApplicationContext())
                .addApi(HuaweiId.SIGN_IN_API, options)
                .addScope(HuaweiId.HUAEWEIID_BASE_SCOPE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Starts a session: connects if needed, or calls onReady at once when already connected.
     */
    public void setListener(SignInListener l) {
        listener = l;
        ensureConnected();
    }

    /**
     * Swaps the listener without connecting, so onReady comes only from a connection that is
     * already under way.
     */
    public void setListenerOnly(SignInListener l) {
        listener = l;
    }

    /**
     * A connect already in progress is not restarted; onConnected reports readiness when it
     * finishes.
     */
    void ensureConnected() {
        if (apiClient.isConnected()) {
            if (listener != null) listener.onReady();
        } else {
            if (!apiClient.isConnecting())
                apiClient.connect();
        }
    }

    /**
     * Silently does nothing until connected, so callers should wait for onReady.
     */
    public void signIn() {
        if (!apiClient.isConnected()) return;
        HuaweiId.HuaweiIdApi.signIn(apiClient).setResultCallback(new SignInCallback());
    }

    public void signOut() {
        if (!apiClient.isConnected()) return;
        HuaweiId.HuaweiIdApi.signOut(apiClient).setResultCallback(new SignOutCallback());
    }

    /**
     * The finally block clears the listener and the Activity even if disconnect throws, so late
     * callbacks find nothing to notify.
     */
    public void release() {
        try {
            if (apiClient != null && apiClient.isConnected() || apiClient.isConnecting())
                apiClient.disconnect();
        } catch (Exception e) {
        } finally {
            listener = null;
            activity = null;
        }
    }

    @Override
    public void onConnected() {
        if (listener != null) listener.onReady();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right after any suspension, and the listener gets onReady again through
        // onConnected.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!resolvingError) {
            HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
            // Only errors the user can fix get a dialog; any other error fails at once.
            if (availability.isUserResolvableError(connectionResult.getErrorCode())) {
                resolvingError = true;
                // 结果在 onActivityResult 中以请求码 280 返回
                availability.resolveError(activity, connectionResult.getErrorCode(), 280);
            } else {
                if (listener != null) listener.onSignInFailed();
                ToastUtils.show("连接华为服务失败！！ ");
            }
        }
    }

    /**
     * The host Activity must forward its results here; request codes not listed below are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 281) {// 从登录接口返回的错误码
            if (resultCode == Activity.RESULT_OK) {
                signIn();// 代表用户处理了错误，重新登录授权
            }
        } else if (requestCode == 288) {
            if (resultCode == Activity.RESULT_OK) {
                // 处理登录返回信息
                SignInResult signInResult = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
                // 判断获取到的SignInResult中状态码是否成功
                if (signInResult.isSuccess()) {// 授权成功.并获取帐号信息
                    // The account goes straight to the listener; no account state is kept here.
                    SignInHuaweiId account = signInResult.getSignInHuaweiId();
                    if (listener != null) listener.onSignInSuccess(account);
                } else {// 授权失败
                    ToastUtils.show("授权失败:" + signInResult.getStatus().toString());
                    if (listener != null) listener.onSignInFailed();
                }
            } else {
                ToastUtils.show("用户未授权");
                if (listener != null) listener.onSignInFailed();
            }
        } else if (requestCode == 289) {// 从failresult中的data启动的登录
            // Success here only runs signIn again, so the account arrives through SignInCallback.
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.show("登录成功");
                signIn();
            } else {
                ToastUtils.show("登录失败");
                if (listener != null) listener.onSignInFailed();
            }
        } else if (requestCode == 280) {// 解决连接错误后返回
            // Cleared before the outcome is checked, so a later connection failure can open a new
            // dialog whatever happened.
            resolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra reads as 0 and is treated as a resolved error, so connecting is
                // tried again.
                int errorCode = data.getIntExtra("intent.extra.RESULT", 0);
                if (errorCode == 0) {
                    ensureConnected();
                } else if (errorCode == 13) {
                    //处理用户取消操作的情况
                    if (listener != null) listener.onSignInFailed();
                    ToastUtils.show("取消操作");
                } else if (errorCode == 8) {
                    //处理由于网络问题造成的失败
                    if (listener != null) listener.onSignInFailed();
                    ToastUtils.show("确认网络连接是否正常，进行重试");
                }
            } else {
                //处理其他情况
                ToastUtils.show("操作失败");
                if (listener != null) listener.onSignInFailed();
            }
        }

    }

    /**
     * onReady means the client is connected and signIn may be called. onSignInFailed carries no
     * reason; the toasts show one instead.
     */
    public interface SignInListener {
        void onReady();

        void onSignInSuccess(SignInHuaweiId account);

        void onSignInFailed();
    }

    /**
     * Runs when the sign-in call completes. A status that carries an Intent is forwarded to the
     * Activity under its own request code, and its outcome comes back through onActivityResult.
     */
    private class SignInCallback implements ResultCallback {

        @Override
        public void onResult(Object o) {
            handleSignInResult((SignInResult) o);
        }

        public void handleSignInResult(SignInResult result) {
            // Dropped after release, so no Activity is started from a released helper.
            if (activity == null) return;
            if (result.isSuccess()) {
                SignInHuaweiId signInHuaweiId = result.getSignInHuaweiId();
                if (listener != null) listener.onSignInSuccess(signInHuaweiId);
            } else if (result.getStatus().getStatusCode() == 2001) {
                Intent resultIntent = result.getData();
                if (resultIntent != null) {
                    activity.startActivityForResult(resultIntent, 281);
                }else {
                    ToastUtils.show("华为登录失败："+result.getStatus().getStatusMessage());
                    if (listener != null) listener.onSignInFailed();
                }
            } else if (result.getStatus().getStatusCode() == 2002) {
                Intent resultIntent = result.getData();
                if (resultIntent != null) {
                    activity.startActivityForResult(resultIntent, 288);
                }else {
                    ToastUtils.show("华为登录失败："+result.getStatus().getStatusMessage());
                    if (listener != null) listener.onSignInFailed();
                }
            } else if (result.getStatus().getStatusCode() == 2004) {
                Intent resultIntent = result.getData();
                if (resultIntent != null) {
                    activity.startActivityForResult(resultIntent, 289);
                }else {
                    ToastUtils.show("华为登录失败："+result.getStatus().getStatusMessage());
                    if (listener != null) listener.onSignInFailed();
                }
            } else if (result.getStatus().getStatusCode() == 2005) {
                ToastUtils.show("网络异常");
                if (listener != null) listener.onSignInFailed();
            } else {
                ToastUtils.show("华为登录失败："+result.getStatus().getStatusMessage());
                if (listener != null) listener.onSignInFailed();
            }
        }

    }

    private class SignOutCallback implements ResultCallback {

        @Override
        public void onResult(Object o) {
            handleSignOutResult((SignOutResult) o);
        }

        public void handleSignOutResult(SignOutResult result) {
            if (result.getStatus().getStatusCode() == 0) {
            }
        }

    }
}
