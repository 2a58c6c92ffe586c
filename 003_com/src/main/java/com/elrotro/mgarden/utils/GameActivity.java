/*
 * Runs a game packaged as a dex file inside a libGDX AndroidApplication. onCreate reads the class
 * id, user id, dex directory and level from the launch intent or from saved state, and completes
 * the dex path. It then loads the dex's launcher class with a DexClassLoader and looks up its
 * lifecycle methods by reflection. Resume, pause, destroy, back, touch and finish are all
 * forwarded to that instance. Around the game, the activity keeps the window immersive and black,
 * and listens to a content provider for share results and to a broadcast for attention videos. It
 * also tracks foreground time for an analytics event, and on an uncaught exception writes
 * completion rows for the class and level through the provider before passing the crash on to the
 * previous handler. Finishing ends the whole process with System.exit.
 */
package com.elrotro.mgarden.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.mgarden.widget.VideoDialog;
import com.umeng.analytics.MobclickAgent;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class GameActivity extends AndroidApplication {

    /**
     * Bound to the looper of the thread that initialises this class. It serves the share observer
     * and the delayed permission request.
     */
    static Handler mainHandler = new Handler(Looper.myLooper());
    private String classPath;
    private Object dexActivity;
    private String classId;
    private String uid;
    private Method resumeMethod;
    private Method pauseMethod;
    private Method destroyMethod;
    private Method touchMethod;
    private Method finishMethod;
    private Method backPressedMethod;
    /**
     * Start of the current foreground interval, or 0 while paused. totalMillis holds the finished
     * intervals, and finish adds the running one.
     */
    private long resumeTimeMillis;
    private long totalMillis;
    /**
     * Level index; -1 means none. The crash handler builds the chapter id as "ch" + (pyLevel + 1),
     * so level 0 becomes "ch1".
     */
    int pyLevel = -1;

    /**
     * Registered for the share URI and its descendants. A last path segment of "ok" runs
     * successCallback and "fail" runs failCallback, ignoring case; any other segment does nothing.
     */
    ContentObserver shareObserver = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri.getLastPathSegment().equalsIgnoreCase("ok")) {
                if (successCallback != null) {
                    successCallback.run();
                }
            } else if (uri.getLastPathSegment().equalsIgnoreCase("fail")) {
                if (failCallback != null) {
                    failCallback.run();
                }
            }
        }
    };
    /**
     * Each callback is null-checked before it runs, so an unset callback is skipped.
     */
    Runnable successCallback;
    Runnable failCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy.
        getContentResolver().registerContentObserver(Uri.parse("content://com.elrotro.appstore.rz.provider/share"), true, shareObserver);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemUi(getWindow());
            }
        });
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // The previous default handler is captured first so the crash can still be handed to it at
        // the end.
        final Thread.UncaughtExceptionHandler oldUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Cursor cursor = null;
                try {
                    // Without a class id or user id, nothing is written and the exception goes
                    // straight to the previous handler.
                    if (TextUtils.isEmpty(classId) || TextUtils.isEmpty(uid)) {
                        cursor = null;
                    } else {
                        final ContentResolver contentResolver = getContentResolver();
                        cursor = contentResolver.query(Uri.parse("content://com.elrotro.appstore.rz.provider/update_class"),
                                null,
                                "uid = ? AND u_cls_id = ?",
                                new String[]{uid, classId}, null);
                        if (cursor != null) {
                            // Exactly one matching row is updated to mark the class complete. Zero
                            // or several matches lead to an insert of a new row with fixed score,
                            // coin, time and experience values.
                            if (1 == cursor.getCount()) {
                                //更新
                                ContentValues cv = new ContentValues();
                                cv.put("u_cls_is_comp", 1);
                                contentResolver.update(Uri.parse("content://com.elrotro.appstore.rz.provider/update_class"), cv,
                                        "uid = ? AND u_cls_id = ?",
                                        new String[]{uid, classId});
                            } else {
                                //新建
                                ContentValues cv = new ContentValues();
                                cv.put("uid", uid);
                                cv.put("u_cls_id", classId);
                                cv.put("u_cls_is_comp", 1);
                                cv.put("u_cls_score_avg", 100);
                                cv.put("u_cls_total_times", 1);
                                cv.put("u_cls_total_time", 1000);
                                cv.put("u_cls_coin_can_get", 100);
                                cv.put("u_cls_unlock_exp", 100);
                                cv.put("u_cls_max_exp", 100 * 32);
                                cv.put("u_cls_current_total_exp", 100);
                                contentResolver.insert(Uri.parse("content://com.elrotro.appstore.rz.provider/update_class"), cv);
                            }
                        }
                        // The class cursor is closed before the variable is reused for the chapter
                        // query. The finally block closes whichever cursor is held last.
                        IoUtils.closeQuietly(cursor);
                        //关卡级别的也保存一下。
                        if (-1 != pyLevel) {
                            cursor = contentResolver.query(Uri.parse("content://com.elrotro.appstore.rz.provider/update_ch"),
                                    null, "uid=? AND u_cls_id = ? AND u_ch_id = ?",
                                    new String[]{uid, classId, "ch" + (pyLevel + 1)}, null);
                            // As with the class row, a single match is updated. No match, several
                            // matches or a null cursor inserts a new chapter row.
                            if (cursor != null && 1 == cursor.getCount()) {
                                ContentValues cv = new ContentValues();
                                cv.put("u_ch_is_comp", 1);
                                contentResolver.update(Uri.parse("content://com.elrotro.appstore.rz.provider/update_ch"), cv,
                                        "uid=? AND u_cls_id = ? AND u_ch_id = ?",
                                        new String[]{uid, classId, "ch" + (pyLevel + 1)});
                            } else {
                                //新建
                                ContentValues cv = new ContentValues();
                                cv.put("uid", uid);
                                cv.put("u_cls_id", classId);
                                cv.put("u_ch_id", "ch" + (pyLevel + 1));
                                cv.put("u_ch_is_comp", 1);
                                cv.put("u_ch_score_highest", 100);
                                cv.put("u_ch_coin_can_get", 100);
                                cv.put("u_ch_total_times", 1);
                                cv.put("u_ch_total_time", 1000);
                                contentResolver.insert(Uri.parse("content://com.elrotro.appstore.rz.provider/update_ch"), cv);
                            }
                        }
                        IoUtils.closeQuietly(cursor);
                    }
                } catch (Exception e) {
                    // ignore.
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
                // Failures while writing are ignored, so the original thread and throwable still
                // reach the previously installed handler.
                oldUncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        });

        // A fresh launch reads everything from the intent. A recreated activity reads the values
        // saved by onSaveInstanceState.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            //从外部启动，全部都从启动Intent里面获取。
            classId = intent.getStringExtra("classId");
            uid = intent.getStringExtra("uid");
            classPath = intent.getStringExtra("classPath");
            pyLevel = intent.getIntExtra("pyLevel", -1);
        } else {
            //被恢复状态的。
            classId = savedInstanceState.getString("classId");
            uid = savedInstanceState.getString("uid");
            classPath = savedInstanceState.getString("classPath");
            pyLevel = savedInstanceState.getInt("pyLevel", -1);
        }
        // The file name is appended only on a fresh launch, because the saved classPath already
        // contains it. Class ids "mypet" and "exam", in any case, use their own dex, so classPath
        // "/data/games/" with "exam" becomes "/data/games/exam/exam.dex". Every other id uses
        // "common/common.dex".
        if (savedInstanceState == null && (classId.equalsIgnoreCase("mypet") || classId.equalsIgnoreCase("exam"))) {
            classPath += classId + File.separator + classId + ".dex";
        } else if (savedInstanceState == null) {
            classPath += "common" + File.separator + "common.dex";
        }

        try {
            // Announces the launched class id in a broadcast; a failure to send is only printed.
            Intent sintent = new Intent("com.elrotro.game.launcher");
            sintent.putExtra("SP_LAST_LAUNCH_CLASS_ID", classId);
            sendBroadcast(sintent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The dex is optimised into the cache directory and gets this activity's class loader
            // as parent, so the game's classes can resolve the host's classes.
            DexClassLoader loader2 = new DexClassLoader(classPath, getCacheDir().getAbsolutePath(), null,
                    getClassLoader());
            Class<?> clazz = loader2.loadClass("com.elrotro.androidGdx.AndroidLauncher");
            // The first public constructor is invoked with this activity as its only argument.
            dexActivity = clazz.getConstructors()[0].newInstance(this);
            try {
                // Sets the 0x20000 bit, the same value as 131072, on fastjson's default parser
                // features, but only when the Feature enum has a constant with that mask. Errors
                // here are ignored.
                for (Feature feature : Feature.values()) {
                    if (131072 == feature.mask) {
                        JSON.DEFAULT_PARSER_FEATURE |= 0x20000;
                    }
                }
            } catch (Exception e) {
                // ignore.
            }
            // Each lifecycle method is looked up once. If any is missing, the catch logs the dex
            // path and finishes the activity, and the permission check is skipped.
            resumeMethod = clazz.getMethod("onResume");
            pauseMethod = clazz.getMethod("onPause");
            destroyMethod = clazz.getMethod("onDestroy");
            backPressedMethod = clazz.getMethod("onBackPressed");
            touchMethod = clazz.getMethod("dispatchTouchEvent", MotionEvent.class);
            finishMethod = clazz.getMethod("finish");
        } catch (Exception ex) {
            Log.e("dexPath", classPath);
            ex.printStackTrace();
            finish();
            return;
        }

        checkAudioPermission();
    }

    final Runnable requestAudioPermission = new Runnable() {
        @Override
        public void run() {
            ActivityCompat.requestPermissions(GameActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 274);
        }
    };

    private void checkAudioPermission() {
        try {
            boolean granted = PackageManager.PERMISSION_GRANTED
                    == getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
            // onDestroy removes the pending request if the activity is destroyed before it runs.
            if (!granted) {
                //延迟8秒以后在申请权限。
                mainHandler.postDelayed(requestAudioPermission, 8000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four values are what onCreate reads back when the activity is recreated.
        outState.putString("classId", classId);
        outState.putString("uid", uid);
        outState.putString("classPath", classPath);
        outState.putInt("pyLevel", pyLevel);
    }

    public void hideSystemUi(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Logs and swallows any failure, including a null method left by a failed lookup, so the
     * lifecycle overrides never throw from here.
     */
    private void invokeDexMethod(Method method) {
        try {
            method.setAccessible(true);
            method.invoke(dexActivity);
        } catch (Exception e) {
            Log.w("invoke failed", (method == null ? "null" : method.getName()) + ": " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        // Starts the foreground interval that onPause measures.
        resumeTimeMillis = System.currentTimeMillis();

        hideSystemUi(getWindow());
        super.onResume();
        invokeDexMethod(resumeMethod);
        sendBroadcast(new Intent("com.elrotro.appstore.rz.resume"));
        // The video receiver is registered only while resumed and unregistered in onPause, so
        // videos are not shown in the background.
        registerReceiver(videoReceiver, new IntentFilter("com.elrotro.appstore.rz.video"));
    }

    @Override
    protected void onPause() {
        // Example: resuming at 10,000 ms and pausing at 70,000 ms adds 60,000 ms to totalMillis.
        // Resetting to 0 tells finish that no interval is running.
        totalMillis += (System.currentTimeMillis() - resumeTimeMillis);
        resumeTimeMillis = 0;

        super.onPause();
        invokeDexMethod(pauseMethod);
        sendBroadcast(new Intent("com.elrotro.appstore.rz.pause"));
        unregisterReceiver(videoReceiver);
    }

    BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.elrotro.appstore.rz.video".equalsIgnoreCase(intent.getAction())) {
                // videoType 0, which is also the default when the extra is missing, plays the idle
                // attention video, and 1 plays the timeout video. Other values do nothing. Each
                // video plays on the UI thread in a new VideoDialog.
                final int videoType = intent.getIntExtra("videoType", 0);
                if (videoType == 0) {
                    //注意闲置状态！
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new VideoDialog(GameActivity.this).play(Uri.parse("content://com.elrotro.appstore.rz.provider/assets/videos/five_minutes_attention.mp4"));
                        }
                    });
                } else if (1 == videoType) {
                    //注意超时
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new VideoDialog(GameActivity.this).play(Uri.parse("content://com.elrotro.appstore.rz.provider/assets/videos/time_out.mp4"));
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getContentResolver().unregisterContentObserver(shareObserver);
        mainHandler.removeCallbacks(requestAudioPermission);
        invokeDexMethod(destroyMethod);
        // Only a destroy caused by finishing ends the process; a destroy for recreation does not
        // exit, so saved state can be restored.
        if (isFinishing()) {
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the game instead of the default handling, so the activity closes only if
        // the game finishes it.
        invokeDexMethod(backPressedMethod);
    }

    Handler watchDogHandler = null;

    /**
     * The watchdog thread is created once and reused. It gives the exit timer a looper separate
     * from the main thread.
     */
    void startWatchDog() {
        if (watchDogHandler == null) {
            HandlerThread thread = new HandlerThread("watchDog");
            thread.start();
            Looper looper = thread.getLooper();
            watchDogHandler = new Handler(looper);
        }
    }

    @Override
    public void finish() {
        try {
            Map event = new HashMap();
            // Minutes in the foreground, truncated. For example, 150,000 ms accumulated plus
            // 30,000 ms in the running interval gives "3". The event is sent before the game's
            // finish runs, and errors while building it are ignored.
            event.put("time", "" + ((totalMillis + (resumeTimeMillis == 0 ? 0 : System.currentTimeMillis() - resumeTimeMillis)) / 60000));
            event.put("classId", classId);
            event.put("uid", uid);
            MobclickAgent.onEvent(StoreApplication.application, "open_clazz_event", event);
        } catch (Exception e) {
            // ignore.
        }
        invokeDexMethod(finishMethod);
        super.finish();

        startWatchDog();
        // 500 ms after finishing, the process is ended from the watchdog thread, whether or not
        // onDestroy has run.
        watchDogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // The game sees each touch first. The normal dispatch runs only when the game returns
            // false or the call fails.
            boolean result = (boolean) touchMethod.invoke(dexActivity, ev);
            if (result) {
                return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return super.dispatchTouchEvent(ev);
    }
}
