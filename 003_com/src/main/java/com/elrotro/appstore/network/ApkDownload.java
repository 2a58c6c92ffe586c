/*
 * Download that asks the system to install its APK once the file is saved. onAsyncSucceed wraps
 * the file in a FileProvider content URI inside an ACTION_VIEW intent. If the app is in the
 * background, it posts a notification that opens the intent; otherwise it starts the install
 * screen at once. sendNotification builds that notification from the app label and the name given
 * to setName.
 */
package com.elrotro.appstore.network;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.content.FileProvider;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.utils.NotificationControlCenter;
import com.elrotro.appstore.utils.SystemUtils;

import java.io.File;

public class ApkDownload extends Download {
    String name;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 异步下载更新状态与提示，需要子类继承实现
     */
    @Override
    public void onAsyncSucceed(File file) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the intent is started from the application context rather
        // than an activity. The read grant lets the installer open the content URI.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Context context = StoreApplication.getApplication();
        // getUriForFile only works when a FileProvider with the authority "package name +
        // .fileprovider" is configured and its paths cover the download folder.
        install.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");

        if (SystemUtils.isBackground(StoreApplication.getApplication())) {
            // The tag's hash serves as the PendingIntent request code and as the notification id.
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same code instead of
            // reusing its old intent.
            int id = getTag().hashCode();
            sendNotification(StoreApplication.getApplication(),PendingIntent.getActivity(StoreApplication.getApplication(), id, install,
                            PendingIntent.FLAG_CANCEL_CURRENT)
            ,id, name);
        } else {
            StoreApplication.getApplication().startActivity(install);
        }
    }


    static void sendNotification(@NonNull Context context,@NonNull PendingIntent mPendingIntent, @NonNull int id,
                                        @NonNull String name) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        ApplicationInfo info = context.getApplicationInfo();
        builder.setContentTitle(context.getString(info.labelRes))
                .setContentText("触摸安装(" + name + ")")
                .setSmallIcon(R.mipmap.ic_launcher_ma_free)
                .setTicker(name + "，下载完成")
                .setAutoCancel(true)
        ;

        builder.setContentIntent(mPendingIntent);

        NotificationControlCenter.getInstance(context).notification(id, builder);
    }
}
