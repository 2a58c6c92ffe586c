/*
 * Holds a lazily created singleton that is meant to connect an HMS HuaweiApiClient. Once
 * connected, it requests a push token and, when the token callback fires, sets a VERSION_CODE tag.
 * The constructor only connects if the fixed string "baiduRz" contains "huawei". As written that
 * test is false, so initClient is not reached and client stays null. The suspension and failure
 * callbacks do nothing, and exceptions in the token and tag chain are caught and dropped.
 */
package com.elrotro.mgarden.huaweipush;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HandleTagsResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

import java.util.HashMap;
import java.util.Map;

public class HuaweiPushClient implements HuaweiApiClient.ConnectionCallbacks,HuaweiApiClient.OnConnectionFailedListener {

    private HuaweiApiClient client;
    static HuaweiPushClient HPC ;

    /**
     * Returns the shared instance, building it from ctx on the first call. Later calls ignore
     * their ctx argument.
     */
    public static HuaweiPushClient getInstance(Context ctx) {
        if (HPC == null) {
            synchronized (HuaweiPushClient.class) {
                HPC = new HuaweiPushClient(ctx);
            }
        }
        return HPC;
    }

    private HuaweiPushClient(Context ctx){
        if("baiduRz".contains("huawei")){
            initClient(ctx);
        }
    }

    private void initClient(Context ctx){
        try {
            client = new HuaweiApiClient.Builder(ctx).
                    addApi(HuaweiPush.PUSH_API).
                    addConnectionCallbacks(this).
                    addOnConnectionFailedListener(this).build();
            // connect() returns at once. Its outcome arrives later through onConnected or
            // onConnectionFailed on this object, which were registered above.
            client.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        try {
            // This needs a connected client. The tag request is nested inside the token callback,
            // so it runs only after a token result arrives, and that result is not inspected.
            HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult tokenResult) {
                    try {
                        Map<String, String> tags = new HashMap<String, String>();
                        // A single tag maps VERSION_CODE to the literal "68", the same value used
                        // among the push tags set in MTGTIntentService.
                        tags.put("VERSION_CODE", "68");
                        HuaweiPush.HuaweiPushApi.setTags(client, tags).setResultCallback(new ResultCallback<HandleTagsResult>() {
                            @Override
                            public void onResult(HandleTagsResult handleTagsResult) {

                            }
                        });
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


}
