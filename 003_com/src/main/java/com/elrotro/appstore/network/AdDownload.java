/*
 * Download whose completion records where an ad image was saved. When the file arrives, every ad
 * row whose img_url equals this download's URL gets img_path set to the file's absolute path. A
 * log line is written only if at least one row changed.
 */
package com.elrotro.appstore.network;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.db.ADColumns;
import com.elrotro.appstore.db.DBManager;
import com.orhanobut.logger.Logger;

import java.io.File;

public class AdDownload extends Download{

    /**
     * 异步下载更新状态与提示，需要子类继承实现
     */
    @Override
    public void onAsyncSucceed(File file) {

        SQLiteDatabase db = DBManager.getInstance(StoreApplication.getApplication()).openDB();
        ContentValues values = new ContentValues();
        values.put(ADColumns.COLUMNS_IMG_PATH, file.getAbsolutePath());
        int affect = db.update(ADColumns.TABLE_NAME, values, ADColumns.COLUMNS_IMG_URL + "=?", new String[]{getUrl()});
        if(affect>0){
            Logger.i("Home Page 广告更新成功：" + getUrl());
        }
    }
}
