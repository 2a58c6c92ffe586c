/*
 * Runs the app's single job queue and turns content-provider change notifications into background
 * sync jobs. The constructor configures the queue and registers mLogContentObserver on the
 * provider's root URI with descendants included, so a change to any table beneath it reaches
 * onChange on the main thread. onChange compares the changed URI with fixed table paths and
 * enqueues the matching Sync job for the uid stored in preferences. For some tables it also
 * notifies the local database helper or the Unity side. The add overrides move every add call onto
 * the main thread, which is also where onChange already runs.
 */
package com.elrotro.mgarden.job;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.elrotro.mgarden.utils.PrefsUtils;
import com.elrotro.starter.android.UnityBridge;
import com.orhanobut.logger.Logger;

public class MTJobManager extends com.birbit.android.jobqueue.JobManager {

    /**
     * Created by the first getInstance call and kept for the life of the process; the context
     * passed then is the one every later sync uses.
     */
    private static MTJobManager ourInstance;

    /**
     * Sends the job queue's log output to Logcat under the "Job" tag, formatting the text with its
     * varargs through String.format.
     */
    static com.birbit.android.jobqueue.log.CustomLogger mCustomLogger = new com.birbit.android.jobqueue.log.CustomLogger() {
        @Override
        public boolean isDebugEnabled() {
            // Reports debug logging as off to the job queue.
            return false;
        }

        @Override
        public void d(String text, Object... args) {
            Log.d("Job", String.format(text, args));
        }

        @Override
        public void e(Throwable t, String text, Object... args) {
            Log.e("Job", t + "  " + String.format(text, args));
        }

        @Override
        public void e(String text, Object... args) {
            Log.e("Job", String.format(text, args));
        }

        @Override
        public void v(String text, Object... args) {
            Log.v("Job", String.format(text, args));
        }
    };

    /**
     * Main-thread handler that the add overrides post to when they are called from another thread.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    private MTJobManager(Context context) {
        // The queue keeps at least one consumer thread and at most the core count, but never fewer
        // than three, so 2 cores give 3 and 8 cores give 8. loadFactor 3 lets the queue add a
        // consumer for each three waiting jobs, and idle consumers are released after 120 seconds.
        super(
                new com.birbit.android.jobqueue.config.Configuration.Builder(context)
                        .minConsumerCount(1)
                        .maxConsumerCount(Math.max(Runtime.getRuntime().availableProcessors(), 3))
                        .loadFactor(3)
                        .consumerKeepAlive(120)
                        .customLogger(mCustomLogger)
                        .build());
        this.context = context;
        // Passing true for notifyForDescendants makes changes to child paths such as /rec_ch or
        // /update_class/update reach the observer, which then compares full URIs.
        context.getContentResolver().registerContentObserver(Uri.parse("content://com.elrotro.appstore.rz.provider"), true, mLogContentObserver);
    }

    /**
     * The handler on the main looper makes onChange run on the main thread, so the
     * addJobInBackground calls below take the direct path. Each branch reads the uid from
     * preferences when the notification arrives, so the job is bound to whoever is signed in at
     * that moment. Changes to analyze_data are only logged, and URIs not listed here are ignored.
     */
    ContentObserver mLogContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/analyze_data"))) {
                Logger.i("统计数据变化");
            } else if (uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/rec_ch")) ||
                    uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/rec_class")) ||
                    uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/rec_wrong"))) {
                Logger.i("学习记录数据变化");
                MTJobManager.getInstance(context).addJobInBackground(new SyncStudyLogJob(PrefsUtils.getString(context, "SP_UID_KEY")));
            } else if (uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/update_class").buildUpon().appendPath("update").build()) ||
                    uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/update_ch").buildUpon().appendPath("update").build())) {
                Logger.i("关卡课程记录数据变化");
                // Both update paths share one branch; this check picks which table name the
                // database helper's observers are told about before the progress sync is queued.
                if (uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/update_class").buildUpon().appendPath("update").build())) {
                    SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_class");
                } else {
                    SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_ch");
                }
                MTJobManager.getInstance(context).addJobInBackground(new SyncClassProgressJob(PrefsUtils.getString(context, "SP_UID_KEY")));
            } else if (uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/ch_coin"))) {
                Logger.i("课程获取麦币记录变化");
                MTJobManager.getInstance(context).addJobInBackground(new SyncCoinRecordsJob(PrefsUtils.getString(context, "SP_UID_KEY")));
            } else if (uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/prop_log").buildUpon().appendPath("update").build()) ||
                    uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/prop_log"))) {
                //道具数据变化
                Logger.i("道具数据改变");
                MTJobManager.getInstance(context).addJobInBackground(new SyncPropLogJob(PrefsUtils.getString(context, "SP_UID_KEY")));
            } else if (uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/review_log").buildUpon().appendPath("update").build()) ||
                    uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/review_log"))) {
                //复习记录改变
                Logger.i("复习记录改变！");
                MTJobManager.getInstance(context).addJobInBackground(new SyncReviewLogJob(PrefsUtils.getString(context, "SP_UID_KEY")));

                // The job is already queued before this block, so an exception from the database
                // helper or the Unity bridge only skips these two notifications and does not
                // propagate out of onChange.
                try {
                    //通知数据库更新
                    SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_review");
                    //通知前端数据更新
                    UnityBridge.Instance().sendCmd("reviewDataUpdate", "review_log");
                } catch (Exception e) {
                }
            } else if (uri.equals(Uri.parse("content://com.elrotro.appstore.rz.provider/writing_record").buildUpon().appendPath("update").build())) {
                //轨迹数据变化
                Logger.i("轨迹数据变化！");
                MTJobManager.getInstance(context).addJobInBackground(new SyncWritingRecordJob(PrefsUtils.getString(context, "SP_UID_KEY")));
            }
        }
    };

    /**
     * Both checks run under the class lock, so concurrent first calls create one instance; the
     * context argument matters only on the first call.
     */
    public static MTJobManager getInstance(Context context) {
        synchronized (MTJobManager.class) {
            synchronized (MTJobManager.class) {
                if (ourInstance == null) {
                    ourInstance = new MTJobManager(context);
                }
            }
            return ourInstance;
        }
    }

    @Override
    public void addJobInBackground(final com.birbit.android.jobqueue.Job job) {
        // Looper.myLooper() is null on plain threads, so those threads also take the posted path.
        // A delay of 0 queues the add behind whatever the main thread is already doing, so when
        // this method returns the job may not yet have reached the queue.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper())
            super.addJobInBackground(job);
        else
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MTJobManager.super.addJobInBackground(job);
                }
            }, 0);
    }

    /**
     * Uses the same thread routing as the single-argument overload, passing the callback through
     * unchanged.
     */
    @Override
    public void addJobInBackground(final com.birbit.android.jobqueue.Job job, final com.birbit.android.jobqueue.AsyncAddCallback callback) {
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper())
            super.addJobInBackground(job, callback);
        else
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MTJobManager.super.addJobInBackground(job, callback);
                }
            }, 0);
    }

    @Override
    public void addJob(final com.birbit.android.jobqueue.Job job) {
        // On the main thread, where the blocking add is not allowed, the job is added in the
        // background. Off the main thread this blocks until the job has been added.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper())
            super.addJobInBackground(job);
        else
            super.addJob(job);
    }
}
