/*
 * Sends statistic data through StatisticRecorder when run: first any backlog stored under one
 * StatisticStore key, then the new data. The backlog is cleared only when its send returns
 * non-null. The new data is saved under the same key only when its send throws IOException.
 */
package com.alipay.sdk.app.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.bridge.StatisticStore;
import com.alipay.sdk.remote.report.StatisticRecorder;

import java.io.IOException;

/**
 * 数据统计任务
 *
 */
final class StatisticTask implements Runnable {

    final String statisticData;

    final Context context;

    /**
     * <p>Description:创建一个新的实例 StatisticTask. </p>
     * @param context
     * @param statisticData
     */
    StatisticTask(Context context, String statisticData) {
        this.context = context;
        this.statisticData = statisticData;
    }

    /**
     * 先从缓存中取之前未发生成功的数据，再发生新传入的，发送失败则保存
     *
     */
    @Override
    public final void run() {
        StatisticRecorder recorder= new StatisticRecorder();
        
        try{
            // Errors in the backlog step are swallowed, so the new data is still attempted.
            String whole = StatisticStore.load(context, "alipay_cashier_statistic_record",null);
            if(!TextUtils.isEmpty(whole)) {
                String res = recorder.record(context, whole);
                if(res != null) {//发送已保存的数据成功才清除本地缓存
                    StatisticStore.clear(context, "alipay_cashier_statistic_record");
                }
                
            }
            
        } catch(Throwable tr) {
            
        }
        try{
            if(!TextUtils.isEmpty(statisticData)) {
                recorder.record(context, statisticData);
            }
            
        } catch(IOException ioe) {
            // Other exceptions, and a null result from record, leave the new data unsaved.
            StatisticStore.save(context, "alipay_cashier_statistic_record",statisticData);
        } catch(Throwable tr) {
            
        }
        
    }
    
}
