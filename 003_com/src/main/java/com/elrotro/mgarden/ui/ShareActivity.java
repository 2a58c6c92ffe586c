/*
 * Hosts a web page in the inherited WebView and intercepts its navigations so the page can trigger
 * native actions. The WebViewClient built in the constructor handles two kinds of URL itself. It
 * turns "intent" URLs with one specific host into ShareSDK share parameters and opens a platform
 * picker on the UI thread. It turns "back" URLs into a goBack call. Most other URLs are loaded
 * into the same WebView. After the user picks a platform, a successful share shows a toast and
 * queues a background job with the stored user id, the order id and the activity id.
 */
package com.elrotro.mgarden.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.ShareSuccessJob;
import com.elrotro.mgarden.ui.web.WebBaseActivity;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.widget.SharePlatformDialog;

import java.util.HashMap;

public class ShareActivity extends WebBaseActivity {

    public ShareActivity() {
        // Assigned to the inherited field here so it already exists when onCreate installs it on
        // webView.
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        // Example: an intent URL with the matching host and query
                        // title=T&orderId=9 yields ShareParams titled T and a dialog call with
                        // order id 9. Query keys that are absent give null values.
                        final Uri uri = Uri.parse(url);
                        if (TextUtils.equals(uri.getScheme(), "intent")) {
                            final String host = uri.getHost();
                            if (!TextUtils.isEmpty(host)) {
                                if (host != null && host.equals("com.elrotro.pay")) {
                                    final Platform.ShareParams sp = new Platform.ShareParams();
                                    sp.setText(uri.getQueryParameter("content"));
                                    sp.setImageUrl(uri.getQueryParameter("image"));
                                    sp.setSiteUrl(uri.getQueryParameter("shareUrl"));
                                    sp.setTitle(uri.getQueryParameter("title"));
                                    // The dialog is created through runOnUiThread. The activity
                                    // and order ids are read from the same uri when the runnable
                                    // runs.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showShareDialog(uri.getQueryParameter("activityId"), uri.getQueryParameter("orderId"), sp);
                                        }
                                    });
                                    // Returning true stops the WebView from trying to navigate to
                                    // the intent URL itself.
                                    return true;
                                }
                            }
                            // Intent URLs with an empty or different host return false. The
                            // WebView then handles the load itself instead of reaching the loadUrl
                            // fallback below.
                            return false;
                        }
                        if(TextUtils.equals(uri.getScheme(),"back")){
                            // The "back" scheme is consumed here and never loaded.
                            goBack();
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    // ignore.
                }
                // Empty URLs, other schemes and any exception from parsing all end here. The URL
                // is loaded into this WebView and true is returned, so navigation stays inside it.
                view.loadUrl(url);
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Nothing is shared until a platform is picked. Each pick registers a fresh listener on the
     * ShareSDK platform before calling share(sp), so only the latest pick's callbacks apply.
     */
    void showShareDialog(final String actId, final String orderId, final Platform.ShareParams sp) {
        SharePlatformDialog dialog = new SharePlatformDialog(this);
        dialog.setPlatformPickListener(new SharePlatformDialog.PlatformPickListener() {
            @Override
            public void onPlatformPicked(String platformName) {
                Platform pf = ShareSDK.getPlatform(platformName);
                pf.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap) {
                        ToastUtils.show(platform.getName() + "分享成功！");
                        HashMap<String, String> extras = new HashMap<String, String>();
                        extras.put("activityId", actId);
                        // The job gets the user id stored under "SP_UID_KEY", the order id, and
                        // the activity id in its extras map. addJobInBackground queues it, so the
                        // success toast does not wait for the job.
                        MTJobManager.getInstance(ShareActivity.this).addJobInBackground(
                                new ShareSuccessJob(PrefsUtils.getString(ShareActivity.this, "SP_UID_KEY"), orderId, extras));
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtils.show(platform.getName() + "分享失敗！" + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.show(platform.getName() + "分享取消！");
                    }
                });
                pf.share(sp);
            }
        });
        dialog.show();
    }

}
