/*
 * Counts learning and rest minutes for play-time control and saves them in the "settings"
 * preferences. getInstance creates a single timer lazily; its init restores the saved state and
 * may start a daemon worker thread that calls tick about once a minute while waiting is set. Input
 * code calls onUserActive to stop the learning count and onUserIdle to resume it. These calls and
 * the worker share all state under the LearningTimer.class monitor, and notify on that monitor
 * wakes the worker. Unless control is closed, observers get 0 when five learn minutes remain and 1
 * when learning ends.
 */
package com.elrotro.mgarden.utils.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

//倒计时线程, 每分钟计数一次
//用户停止操作30秒后再计时
public class LearningTimer extends LearningTimerBase implements Runnable {
    /**
     * Loaded in init and changed by the static setters, which write the same keys init reads, so
     * new values survive a restart; a running count only takes them up at its next reset.
     */
    static int defaultLearnMinutes, restMinutes;
    boolean learning;
    boolean userActive;
    int remainingLearnMinutes, remainingRestMinutes;

    static LearningTimer instance;
    static boolean controlClosed;
    boolean paused;
    boolean locked;

    Thread worker;
    //是否在计数, 用户有操作时停止计数
    private boolean waiting = false;
    /**
     * Monotonic time of the last onUserActive or onUserIdle call; onUserIdle measures the length
     * of a break from it.
     */
    long lastActiveNanos = System.nanoTime();

    public void setPaused(boolean enabled) {
        paused = enabled;
    }

    public void setLocked(boolean lock) {
        locked = lock;
    }

    /**
     * Saves the switch first, then restarts counting. Both branches restore a full learn count and
     * set waiting, but only the opening branch makes sure the worker thread exists.
     */
    public static void setControlClosed(Application app, boolean close) {
        Preferences preferences = app.getPreferences("settings");
        preferences.putBoolean("isCloseLearningControl", close);
        preferences.flush();
        controlClosed = close;
        if (close)
            getInstance(app).startRest();
        else
            getInstance(app).startLearn();
    }

    public static void setLearnMinutes(Application app, int minutes) {
        Preferences preferences = app.getPreferences("settings");
        preferences.putInteger("learnTime", minutes);
        preferences.flush();
        defaultLearnMinutes = minutes;
    }

    public static void setRestMinutes(Application app, int minutes) {
        Preferences preferences = app.getPreferences("settings");
        preferences.putInteger("restTime", minutes);
        preferences.flush();
        restMinutes = minutes;
    }

    public static LearningTimer getInstance(Application app) {
        // Creation happens under the class monitor, so two threads cannot build two timers; the
        // constructor's init may already start the worker.
        synchronized (LearningTimer.class) {
            if (instance == null)
                instance = new LearningTimer(app);
        }
        return instance;
    }

    private LearningTimer(Application app) {
        init(app);
    }

    private void startRest() {
        // Called after controlClosed is set, so the woken worker goes back to its plain wait()
        // instead of ticking.
        synchronized (LearningTimer.class) {
            remainingRestMinutes = 0;
            remainingLearnMinutes = defaultLearnMinutes;
            learning = true;
            waiting = true;
            lastActiveNanos = System.nanoTime();
            LearningTimer.class.notify();
        }
    }

    /**
     * Like startRest, but also starts the worker, which init skips when control was closed at
     * launch.
     */
    private void startLearn() {
        synchronized (LearningTimer.class) {
            remainingRestMinutes = 0;
            remainingLearnMinutes = defaultLearnMinutes;
            learning = true;
            waiting = true;
            lastActiveNanos = System.nanoTime();
            startWorker();
            LearningTimer.class.notify();
        }
    }

    //应用启动时执行一次
    @Override
    void init(Application app) {
        //默认30分钟
        Preferences preferences = app.getPreferences("settings");
        // A stored value of 0 or below falls back to 30, and restMinutes falls back to 10 in the
        // same way.
        defaultLearnMinutes = preferences.getInteger("learnTime", 30);
        defaultLearnMinutes = defaultLearnMinutes > 0 ? defaultLearnMinutes : 30;
        //默认10分钟
        restMinutes = preferences.getInteger("restTime", 10);
        restMinutes = restMinutes > 0 ? restMinutes : 10;
        ////默认关闭
        controlClosed = preferences.getBoolean("isCloseLearningControl", true);

        // With control on, counting starts right at launch instead of waiting for the user to go
        // idle.
        waiting = !controlClosed;

        //上次退出时的时间
        long last = preferences.getLong("rtc", System.currentTimeMillis());

        //上次剩余时间
        remainingLearnMinutes = preferences.getInteger("surplusLearnTime", 0);
        // Together with the saved exit time rtc, these counts let the app resume a session across
        // restarts.
        remainingRestMinutes = preferences.getInteger("surplusRestTime", 0);


        //判断距离上次退出时间是否超过休息时间, 超过的话将学习时间复位
        if (remainingLearnMinutes > 0 && remainingRestMinutes <= 0) {//退出时状态=学习

            // 如果学习时退出,且退出时间超过休息时间,将学习时间复位
            if (Math.abs(last - System.currentTimeMillis()) > restMinutes * 60 * 1000) {
                // E.g. rest 10, 12 learn minutes saved and the app left 15 minutes ago: 15 minutes
                // is more than 10, so the count goes back to the default.
                remainingLearnMinutes = defaultLearnMinutes;//恢复学习时间
            }

            // Caps a saved count above a learn setting that has since been lowered.
            if (remainingLearnMinutes > defaultLearnMinutes) remainingLearnMinutes = defaultLearnMinutes;
            learning = true;


        } else if (remainingRestMinutes > 0 && remainingLearnMinutes <= 0) {//退出时状态=休息

            //退出时间超出剩余休息时间, 休息结束, 学习时间复位
            if (Math.abs(System.currentTimeMillis() - last) > remainingRestMinutes * 60 * 1000) {
                // E.g. 6 rest minutes saved and 8 minutes away: the break is over, so learning
                // restarts at full length.
                remainingRestMinutes = 0;
                remainingLearnMinutes = defaultLearnMinutes;
                learning = true;
            } else {
                //休息未超出休息时间直接减法, 仍然是休息状态
                remainingRestMinutes -= Math.abs(last - System.currentTimeMillis()) / (1000 * 60);
                // E.g. 6 saved and 4 minutes away: 6 - 4 = 2, still resting. The division rounds
                // down, so 4 min 50 s counts as 4.
                if (remainingRestMinutes > 0) {
                    learning = false;
                } else {
                    remainingRestMinutes = 0;
                    remainingLearnMinutes = defaultLearnMinutes;
                    learning = true;
                }
            }

        } else if (remainingRestMinutes == 0 && remainingLearnMinutes == 0) {//退出时状态=休息结束, 再次进入游戏时状态=学习 学习时间复位

            // Rest had already ended at exit, so a fresh learn period begins.
            remainingLearnMinutes = defaultLearnMinutes;
            learning = true;

        } else {

            //这个条件可能不存在
            remainingLearnMinutes = defaultLearnMinutes;
            learning = true;

        }

        //退出时状态=休息 并且剩余时间大于0 不进入学习
        if (!learning) {
            // Resumed rest is counted down at once. With userActive true, tick sets waiting to
            // false when rest ends, unless onUserIdle has cleared userActive in the meantime.
            userActive = true;
            waiting = true; //休息时间继续倒计时
        }

        // Skipped when control is closed; startLearn starts the worker later.
        if (!controlClosed) {
            startWorker();
        }
    }

    /**
     * Creates the thread only once, so later calls do nothing. As a daemon it does not keep the
     * JVM alive.
     */
    void startWorker() {
        if (worker == null) {
            worker = new Thread(this, "LearningControl");
            worker.setPriority(Thread.NORM_PRIORITY - 2);
            worker.setDaemon(true);
            worker.start();
        }
    }

    //用户活动时执行, 暂停学习倒计时
    public void onUserActive() {
        // Notifies only if the worker was counting learn minutes. The woken worker sees waiting
        // false and blocks until onUserIdle. Rest keeps counting down because learning is false
        // then.
        synchronized (LearningTimer.class) {
            lastActiveNanos = System.nanoTime();
            userActive = true;
            if (learning && !controlClosed && waiting) {
                waiting = false;
                LearningTimer.class.notify();
            }
        }
    }

    //用户非活动状态时执行, 用于学习倒计时触发
    public void onUserIdle() {
        synchronized (LearningTimer.class) {
            userActive = false;
            if (learning && !controlClosed) {
                // A gap longer than the rest length since the last activity call counts as a full
                // break, e.g. rest 10 and 12 minutes since the last call, so the learn count
                // restarts.
                if (System.nanoTime() - lastActiveNanos > restMinutes * 60L * 1000L * 1000L * 1000L) {
                    remainingLearnMinutes = defaultLearnMinutes;
                }
                startWorker();
                // Wakes the worker from its plain wait(). It then waits 30 s more before the first
                // tick, and an onUserActive in that window wakes it back into wait().
                if (!waiting) {
                    //30秒后开始计时
                    waiting = true;
                    LearningTimer.class.notify();
                }
            }
            // Updated after the check above, so the next check measures from this call.
            lastActiveNanos = System.nanoTime();
        }
    }

    /**
     * Loops for good under the class monitor. wait releases the monitor, so the input calls can
     * run between ticks.
     */
    @Override
    public void run() {
        while (true) {
            try {
                synchronized (LearningTimer.class) {
                    if (!controlClosed) {
                        if (waiting) {
                            tick();
                            // Checked again because tick clears waiting when rest ends while the
                            // user is active.
                            if (waiting) LearningTimer.class.wait(60 * 1000); //1分钟后进行学习倒计时
                        } else {
                            LearningTimer.class.wait(); //等待用户停止操作
                            LearningTimer.class.wait(30 * 1000); //30秒后开始计时
                        }
                    } else {
                        LearningTimer.class.wait();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs on the worker with the monitor held. E.g. with 30 learn minutes the 25th tick leaves 5
     * and warns, and the 30th reaches 0, fires onFinished and starts a rest of restMinutes; rest
     * then counts down to 0 and a full learn count returns. Each tick saves the counts and the
     * current wall time for init.
     */
    private void tick() {
        if (!controlClosed) {
            if (learning) {
                //倒计时剩余学习时间
                remainingLearnMinutes--;
                if (remainingLearnMinutes > 0) {
                    if (remainingLearnMinutes == 5) onWarning();

                } else {
                    onFinished();
                    //学习时间结束, 开始倒计时休息时间
                    learning = false;
                    remainingLearnMinutes = 0;
                    remainingRestMinutes = restMinutes;
                }

                if (Gdx.app != null) {
                    Preferences preferences = Gdx.app.getPreferences("settings");
                    preferences.putLong("rtc", System.currentTimeMillis());
                    // Negative counts are saved as 0.
                    preferences.putInteger("surplusLearnTime", remainingLearnMinutes >= 0 ? remainingLearnMinutes : 0);
                    preferences.putInteger("surplusRestTime", remainingRestMinutes >= 0 ? remainingRestMinutes : 0);
                    preferences.flush();
                }

            } else {
                //倒计时剩余休息时间
                remainingRestMinutes--;
                //休息时间结束, 从初始学习时间开始倒计时
                if (remainingRestMinutes <= 0) {
                    learning = true;
                    remainingRestMinutes = 0;
                    remainingLearnMinutes = defaultLearnMinutes;

                    //用户有操作, 等待用户停止操作后开始计时
                    //用户无操作, 直接开始计时
                    waiting = !userActive;
                }


                if (Gdx.app != null) {
                    Preferences preferences = Gdx.app.getPreferences("settings");
                    preferences.putLong("rtc", System.currentTimeMillis());
                    // Only the rest count is written here. surplusLearnTime keeps the 0 saved when
                    // rest began, so a restart after rest has ended falls into init's both-zero
                    // branch.
                    preferences.putInteger("surplusRestTime", remainingRestMinutes >= 0 ? remainingRestMinutes : 0);
                    preferences.flush();
                }
            }
        }
        System.out.println("学习：" + learning + " 学习时间：" + remainingLearnMinutes + " 休息时间：" + remainingRestMinutes);
    }

    //控制关闭或处于学习时间时返回true
    public boolean isLimited() {
        // Also true when control is closed, so the result alone does not show whether learn time
        // is running.
        return controlClosed || learning;
    }

    /**
     * Observers receive the Integer 0 here and 1 from onFinished; when tick calls them, they run
     * on the worker thread with the class monitor held.
     */
    @Override
    void onWarning() {
        if (!controlClosed) {
            setChanged();
            notifyObservers(0);
        }
    }

    /**
     * Makes Observable's protected setChanged public.
     */
    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    void onFinished() {
        if (!controlClosed) {
            setChanged();
            notifyObservers(1);
        }
    }
}
