/*
 * Runs MarketWheatSyncTask, ClassProgressSyncTask and StudyLogUploadTask on one shared
 * single-thread executor, so queued jobs run one at a time in the order they were submitted. The
 * first call to start arms a repeating timer, and later calls submit the three jobs at once.
 * update submits the same jobs when the notifying Observable is a SqljetDatabaseOpenHelper.
 * getInstance returns one lazily created instance.
 */
package cn.mirato.algorithm.sync;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.ads.PreferenceManager;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogSyncManager implements Observer {

    private static LogSyncManager instance;
    /**
     * Static and single-threaded, so batches from the timer, start and update queue behind each
     * other instead of running at the same time.
     */
    final static ExecutorService executor = Executors.newSingleThreadExecutor();//创建单线程池

    private Timer timer;

    public static LogSyncManager getInstance(){
        // The whole check-and-create runs under the class lock, so concurrent first calls get the
        // same instance.
        synchronized (LogSyncManager.class) {
            if (instance == null){
                instance = new LogSyncManager();
            }
        }
        return instance;
    }

    private LogSyncManager() {
        super();
    }

    /**
     * 5分钟启动一次各采集。
     */
    public void start(){
        Gdx.app.log("LogSyncManager", "start开始更新");
        // timer is never cleared, so each instance creates at most one timer; later calls run one
        // batch immediately instead.
        if (timer == null) {
            timer = new Timer("Log_sync_Timer");
            // Delay 10000 ms and period 300000 ms: the first batch comes after 10 seconds, then
            // one every 5 minutes.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Preferences prefs = null;
                    try {
                        // uid is read while each batch is built, so every run uses the current
                        // stored user; any exception here is caught and that batch is skipped.
                        prefs = PreferenceManager.getUserPrefs();
                        executor.execute(new MarketWheatSyncTask());
                        executor.execute(new ClassProgressSyncTask(prefs.getString("uid")));
                        executor.execute(new StudyLogUploadTask(prefs.getString("uid")));
                    } catch (Exception e) {
                    }
                }
            }, 10000, 300000);
        } else {
            Preferences prefs = null;
            try {
                prefs = PreferenceManager.getUserPrefs();
                executor.execute(new MarketWheatSyncTask());
                executor.execute(new ClassProgressSyncTask(prefs.getString("uid")));
                executor.execute(new StudyLogUploadTask(prefs.getString("uid")));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void update(Observable obs, Object obj) {
        Gdx.app.log("LogSyncManager", "update开始更新");
        // Only notifications from SqljetDatabaseOpenHelper start a batch; obj is not used.
        if (obs instanceof SqljetDatabaseOpenHelper){
            Preferences prefs = null;
            try {
                prefs = PreferenceManager.getUserPrefs();
                executor.execute(new MarketWheatSyncTask());
                executor.execute(new ClassProgressSyncTask(prefs.getString("uid")));
                executor.execute(new StudyLogUploadTask(prefs.getString("uid")));
            } catch (Exception e) {
            }
        }
    }
}
