/*
 * A process-wide holder of the system NotificationManager that posts and removes notifications by
 * id.
 */
package com.elrotro.appstore.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

public class NotificationControlCenter {

    private Context context;

    NotificationManager mNotificationManager;

    private NotificationControlCenter (@NonNull Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The application context is kept instead of the caller's, so the singleton holds no
        // Activity.
        this.context = context.getApplicationContext();
    }

    static NotificationControlCenter INSTANCE;

    /**
     * The instance is created lazily under the class lock; only the first caller's context is
     * used, and later contexts are ignored.
     */
    public static NotificationControlCenter getInstance(@NonNull Context context) {
        synchronized (NotificationControlCenter.class) {
            if (null == INSTANCE) {
                INSTANCE = new NotificationControlCenter(context);
            }
        }
        return INSTANCE;
    }

    public void notification(int id, NotificationCompat.Builder builder) {
        if (null == builder) {
            return ;
        }
        // Posting again with the same id replaces the earlier notification.
        mNotificationManager.notify(id, builder.build());
    }

    public void cancel(int id, NotificationCompat.Builder builder) {
        if (null == builder) {
            return ;
        }
        // The builder is only checked for null; removal goes by id alone.
        mNotificationManager.cancel(id);
    }

}
