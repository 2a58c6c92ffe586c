package com.elrotro.appstore.ui;

import android.support.v7.app.AppCompatActivity;

import com.elrotro.appstore.network.Network;
import com.elrotro.appstore.network.TextResponceCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * Base of the store's activities: posts requests through the shared {@link Network} and shows a
 * {@link CustomAlertDialog} while one is loading.
 */
public class BaseActivity extends AppCompatActivity implements INetwork {
    private CustomAlertDialog loadingDialog;

    @Override
    public Call doPost(String url, Map<String, String> params, TextResponceCallback callback) {
        return Network.getInstance(this).doPost(url, params, callback);
    }

    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new CustomAlertDialog(this);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
