/*
 * Uploads metrics in one of two ways: sendNow builds a fresh message when an Uploader is set, and
 * processCachedFiles replays cached files otherwise. Outgoing bytes go through
 * ConfigLoader.decode, and sendPayload parses the result, saving returned data into the
 * ConfigManager queue. Both paths act on a numeric outcome. 1 means decode gave null, 2 means the
 * status was 1 and ends any open session, and 3 means any other status.
 */
package app.metrics;

import android.content.Context;
import android.util.Base64;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.h;

import java.io.File;
import java.io.FileInputStream;

/**
 * The upload manager, used to save and upload messages.
 *
 */
public class ReportManager {

    /**
     * Static and overwritten by each constructor; the anonymous file callback and every h.a call
     * read it.
     */
    private static Context appContext;

    private IdentityManager logStore;

    private ConfigManager logQueue;
    private ConfigLoader configLoader;
    private SessionTracker policy;

    private Uploader uploader;

    private final int mode = 1;

    /**
     * false wraps the message with Cipher2.wrap; true uses Cipher2.encrypt.
     */
    private boolean useEncryption = false;
    private boolean retryEnabled;

    public ReportManager(Context context, SessionTracker policy) {
        this.logStore = IdentityManager.getInstance(context);
        this.logQueue = ConfigManager.getInstance(context);
        ReportManager.appContext = context;
        this.policy = policy;

        configLoader = new ConfigLoader(context);
        configLoader.setPolicy(policy);
    }

    public void setUploader(Uploader uploader) {
        this.uploader = uploader;
    }

    public void setUseEncryption(boolean useEncryption) {
        this.useEncryption = useEncryption;
    }

    /**
     * When enabled, a message whose upload failed is not kept in the local cache.
     */
    public void setRetryEnabled(boolean retry) {
        // Also makes doSend report true on outcome 1.
        retryEnabled = retry;
    }

    /**
     * Register a listener for received log data.
     */
    public void registerListener(LogListener listener) {
        logQueue.registerListener(listener);
    }

    /**
     * Start uploading. <br>
     */
    public void upload() {
        if (uploader != null) {
            sendNow();
        } else {
            processCachedFiles();
        }
    }

    /**
     * Send the locally cached message files.
     */
    private void processCachedFiles() {

        // For each file, b reads the whole file and returns doSend's result. A read error returns
        // false. c notifies the policy.
        h.a(appContext).j().a(new h.b() {

            @Override
            public boolean b(File file) {
                FileInputStream is = null;
                try {
                    is = new FileInputStream(file);
                    byte[] data = IoUtils.readBytes(is);
                    return doSend(data);
                } catch (Exception e) {
                    // if reading failed, do nothing
                } finally {
                    IoUtils.closeQuietly(is);
                }

                return false;
            }

            @Override
            public void c(File file) {

                policy.notifyUpdate();
            }

            @Override
            public void a(File file) {
            }

        });
    }

    private boolean doSend(byte[] data) {
        int errorCode = -1;

        try {

            data = configLoader.decode(data);
            if (data == null) {
                errorCode = 1;
            } else {
                errorCode = sendPayload(data);
            }

            // Outcome 2 ends an open session; cached replay does no other cleanup.
            if (errorCode == 2) {
                if (policy.hasSession()) {
                    policy.endSession();
                }

            }
            // Returns false only on outcome 1 with retry disabled, or on an exception. For
            // example, decode returning null gives 1, so the result is false unless retryEnabled.
            return retryEnabled || errorCode != 1;

        } catch (Exception e) {

            return false;
        }
    }

    private void sendNow() {

        // The cache is Base64-encoded into uploader.config before h builds the message from the
        // uploader. An encoding failure is only logged and the send continues.
        logStore.update();

        try {
            CachedData cache = logStore.getCachedData();
            byte[] data = new CacheEncoder().encode(cache);
            uploader.config.defaultValue = Base64.encodeToString(data, Base64.DEFAULT);

        } catch (Exception e) {
            Logger2.logError(e);
        }

        byte[] data = h.a(appContext).b(uploader);

        if (com.umeng.analytics.b.a(appContext, data)) {
            return;
        }

        if (null == data) {
            Logger2.logWarning("message is null");
            return;
        }

        Message2 msg = null;
        if (!useEncryption) {
            msg = Cipher2.wrap(appContext, AnalyticsConfig.getAppkey(appContext), data);
        } else {
            msg = Cipher2.encrypt(appContext, AnalyticsConfig.getAppkey(appContext), data);
        }

        data = msg.toBytes();

        h.a(appContext).h();
        byte[] payload = configLoader.decode(data);
        int errorCode;
        if (payload != null) {
            errorCode = sendPayload(payload);
        } else {
            errorCode = 1;
        }

        // With retry disabled, undecodable output is handed back to h for local storage.
        if (errorCode == 1) {
            if (!retryEnabled) {
                h.a(appContext).a(data);
            }
        } else if (errorCode == 2) {
            // Success ends any session, clears stale identity data, notifies the policy and zeroes
            // the shared last-upload time.
            if (policy.hasSession()) {
                policy.endSession();
            }
            logStore.clearStaleData();
            policy.notifyUpdate();
            Uploader.lastUploadTime = 0L;
        } else {
            policy.notifyUpdate();
        }
    }

    /**
     * Decodes the response data and returns the request result: 2 on success, otherwise 3.
     */
    private int sendPayload(byte[] data) {

        SendResult result = new SendResult();
        CacheDecoder decoder = new CacheDecoder(new Protocol.Factory());

        try {
            decoder.decode(result, data);
            // Only status 1 saves and flushes data. If decode throws, the status already in result
            // still decides the 2 or 3 returned below.
            if (result.status == 1) {
                logQueue.save(result.getData());
                logQueue.flush();
            }

            Logger2.logDebug("send log:" + result.describe());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.status == 1 ? 2 : 3;
    }

}
