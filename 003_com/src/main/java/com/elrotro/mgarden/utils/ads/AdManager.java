package com.elrotro.mgarden.utils.ads;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.data.ActivityResponse;
import com.elrotro.mgarden.data.LaunchADResponse;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LearningRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches and downloads launch ads, popup ads and activity coupons.
 * Observers are notified with an ad or coupon whose image has finished downloading,
 * and with a popup ad once the next popup time has passed.
 */

public class AdManager extends Observable {
    /**
     * One worker thread runs every load and download task in submission order, so a download
     * queued by a save method starts only after any load task already queued. Listener callbacks
     * made inside these tasks come on this worker thread, while the early-exit callbacks of the
     * load methods come on the caller's thread.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Epoch milliseconds before which loadPopupAd hands out no popup. It starts at class-load
     * time, is replaced from the settings preferences by the constructor and by loadPopupAd, and
     * is pushed forward by an ad's interval after loadPopupAd delivers one. The timer thread reads
     * it while executor tasks write it.
     */
    public static long nextPopupAdTime = System.currentTimeMillis();
    /**
     * Shared client for every image download. sendHttpRequest returns at once and the response
     * listener runs later, so the executor task that queued a download may already have finished
     * when the file is written and the preferences are updated.
     */
    public static NetJavaImpl http = new NetJavaImpl();
    /**
     * Created lazily by getInstance under the class lock; the constructor is private, so code
     * outside this class cannot build a second instance with a second popup timer.
     */
    private static AdManager instance = null;
    /**
     * Fallback handed to LaunchAdListener whenever no cached launch ad qualifies. It stays null
     * until loadLaunchAd assigns defaultLaunchAd, so a listener can receive null.
     */
    static LaunchADResponse.LaunchADInfo currentLaunchAd = null;
    /**
     * Built once by the static block below and handed out by reference, so any change a listener
     * makes to the object it receives is seen by every later fallback.
     */
    static LaunchADResponse.LaunchADInfo defaultLaunchAd = new LaunchADResponse.LaunchADInfo();
    /**
     * Latest set of displayable popups built by loadPopupAd. The reference is replaced whole and
     * is volatile so the timer thread sees each new array; the timer also shuffles that array in
     * place.
     */
    volatile Array<PopupADResponse.PopupADInfo> popupAds;

    static {
        // The end time is a fixed offset past the moment the class loads and the start time is 0;
        // loadLaunchAd hands this fallback out without checking either value.
        defaultLaunchAd.setEnd_time(System.currentTimeMillis() + 1094004736L);
        defaultLaunchAd.setStart_time(0);
        // A relative path, unlike the absolute paths that the download tasks store for fetched
        // images.
        defaultLaunchAd.setLocalPath("ad" + File.separator + "issue.jpg");
        defaultLaunchAd.setLaunchPage(true);
        defaultLaunchAd.setAd_url("http://item.jd.com/3267858.html#");
        defaultLaunchAd.setDefaultAD(true);
        defaultLaunchAd.setOpen_mode(1);
    }

    /**
     * Writes the static field to the settings preferences under next_popup_ad_time, where the
     * constructor and loadPopupAd read it back. Any exception is swallowed, so a failed write
     * leaves the new time only in memory and the next read from the preferences returns the older
     * stored value.
     */
    public static void saveNextPopupAdTime() {
        try {
            Preferences preferences = PreferenceManager.getSettingsPrefs();
            preferences.putLong("next_popup_ad_time", nextPopupAdTime);
            preferences.flush();
        } catch (Exception e) {

        }
    }

    /**
     * Sets the changed flag and notifies in one step, so concurrent callers cannot clear each
     * other's flag.
     */
    private synchronized void notifyAd(Object ad) {
        // Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
        // must come first. Observers run on the calling thread: the HTTP callback thread for
        // finished downloads and the timer thread for popups.
        setChanged();
        notifyObservers(ad);
    }

    private AdManager() {
        // Restores the persisted popup time. With no stored value it uses the current time, which
        // has already passed by the timer's first run, so an empty store lets the timer announce a
        // popup as soon as popupAds holds one.
        nextPopupAdTime = PreferenceManager.getSettingsPrefs().getLong("next_popup_ad_time", System.currentTimeMillis());
        Timer timer = new Timer();
        // First run one minute after construction (1000 * 60 = 60,000 ms), then every 2 * 60 *
        // 1000 = 120,000 ms. This overload of Timer.schedule is fixed-delay, so a slow run pushes
        // back the runs after it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reads the volatile field once, so the null and size checks and the shuffle below
                // act on the same array even if loadPopupAd publishes a new one meanwhile.
                Array<PopupADResponse.PopupADInfo> ads = popupAds;
                // The timer only checks the time and does not move nextPopupAdTime forward, so
                // once the time has passed it notifies with a popup on each run until loadPopupAd
                // sets a later time.
                if (nextPopupAdTime < System.currentTimeMillis() && ads != null && ads.size > 0) {
                    // Shuffling in place and taking the first element picks a random ad; with
                    // three cached popups each has a one-in-three chance per run.
                    ads.shuffle();
                    notifyAd(ads.first());
                }
            }
        }, new Date(System.currentTimeMillis() + 1000 * 60), 2 * 60 * 1000);
    }

    /**
     * The first call runs the constructor, which reads the settings preferences and starts the
     * popup timer; later calls return the same object. Taking the class lock on every call keeps
     * two threads from building two instances.
     */
    public static AdManager getInstance() {
        synchronized (AdManager.class) {
            if (instance == null) {
                instance = new AdManager();
            }
            return instance;
        }
    }

    /**
     * Hands the listener one random displayable popup for the given key prefix, or null. The
     * prefix is matched against keys that savePopupAds builds as uid plus ad id. Null comes back
     * when the prefix is empty, when the popup time has not yet passed, when no cached popup
     * qualifies or when the scan throws; the first two cases call back on the caller's thread, the
     * others on the executor thread.
     */
    public void loadPopupAd(final PopupAdListener listener, final String prefix) {
        if (null == prefix || 0 == prefix.length()) {
            if (null != listener) {
                listener.onPopupAdLoaded(null);
            }
            return;
        }
        // Reloaded from the preferences on each call, so a time saved by an earlier delivery
        // counts. The default of now minus 10 ms makes a missing value already due: read at
        // 1,000,000 it yields 999,990, which passes the check below.
        nextPopupAdTime = PreferenceManager.getSettingsPrefs().getLong("next_popup_ad_time", System.currentTimeMillis() - 10);
        long nowPre = System.currentTimeMillis();
		// The due check runs once here on the caller's thread; the queued task does not test the
		// time again before delivering an ad.
		if (nextPopupAdTime <= nowPre) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // iOS reads the candidate keys from the JSON list in the ad id preferences;
                    // the other branch enumerates every popup preference with pref.get().
                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        Preferences adPrefs = PreferenceManager.getAdIdPrefs();
                        String str = adPrefs.getString("popup");
                        if (null == str || 0 == str.length()) {
                            if (null != listener) {
                                listener.onPopupAdLoaded(null);
                            }
                            return;
                        }
                        Preferences pref = PreferenceManager.getPopupAdPrefs();
                        List<String> list = JSONObject.parseArray(str, String.class);
                        Array<PopupADResponse.PopupADInfo> popupAds = new Array<>();
                        try {
                            for (String id : list) {
                                // Keys are the uid followed by the ad id (see savePopupAds); a
                                // prefix alone also matches a longer uid, so the whole key is
                                // compared. Ids that are listed but absent from the popup
                                // preferences are skipped.
                                if (id.startsWith(prefix) && pref.contains(id)) {
                                    PopupADResponse.PopupADInfo info = JSONObject.parseObject(pref.getString(id), PopupADResponse.PopupADInfo.class);
                                    // Besides the exact key match, an ad qualifies only with
                                    // status 1 and a non-empty local path whose file exists, so
                                    // ads whose image downloadPopupAds has not yet fetched are
                                    // left out. Popups get no start or end time test here.
                                    if (id.equals(prefix + info.getId()) && 1 == info.getStatus() && null != info.getLocalPath()
                                            && info.getLocalPath().length() > 0
                                            && new File(info.getLocalPath()).exists()) {
                                        popupAds.add(info);
                                    }
                                }
                            }
                            // The shuffled array is published to the field before the listener
                            // runs, so the timer draws from the same set; the listener gets its
                            // first element.
                            popupAds.shuffle();
                            AdManager.this.popupAds = popupAds;
                            if (popupAds.size > 0) {
                                if (null != listener) {
                                    PopupADResponse.PopupADInfo info = popupAds.first();
                                    listener.onPopupAdLoaded(info);
                                    long nowAfter = System.currentTimeMillis();
                                    // interval_time is counted in minutes: an interval of 30 sets
                                    // the next popup time 30 * 60 * 1000 = 1,800,000 ms after
                                    // delivery. The time is advanced and saved only when a
                                    // listener was given.
                                    nextPopupAdTime =  nowAfter + info.getInterval_time() * 60 * 1000;
                                    saveNextPopupAdTime();
                                }
                            } else {
                                if (null != listener) {
                                    listener.onPopupAdLoaded(null);
                                }
                            }
                        } catch (Exception e) {
                            // One bad entry aborts the whole scan: the listener gets null even if
                            // other entries would have qualified, and popupAds keeps its previous
                            // value because the assignment above is not reached.
                            e.printStackTrace();
                            if (null != listener) {
                                listener.onPopupAdLoaded(null);
                            }
                        }
                    } else {
                        // Every value in the popup preferences is cast to String; a value of
                        // another type throws ClassCastException inside the try and the listener
                        // gets null.
                        Preferences pref = PreferenceManager.getPopupAdPrefs();
                        Map<String, ?> map = pref.get();
                        Array<PopupADResponse.PopupADInfo> popupAds = new Array<>();
                        try {
                            for (String id : map.keySet()) {
                                if (id.startsWith(prefix)) {
                                    PopupADResponse.PopupADInfo info = JSONObject.parseObject((String) map.get(id), PopupADResponse.PopupADInfo.class);
                                    if (id.equals(prefix + info.getId()) && 1 == info.getStatus() && null != info.getLocalPath()
                                            && info.getLocalPath().length() > 0 && new File(info.getLocalPath()).exists()) {
                                        popupAds.add(info);
                                    }
                                }
                            }
                            popupAds.shuffle();
                            AdManager.this.popupAds = popupAds;
                            if (popupAds.size > 0) {
                                if (null != listener) {
                                    PopupADResponse.PopupADInfo info = popupAds.first();
                                    listener.onPopupAdLoaded(info);
                                    long nowAfter = System.currentTimeMillis();
                                    nextPopupAdTime =  nowAfter + info.getInterval_time() * 60 * 1000;
                                    saveNextPopupAdTime();

                                }
                            } else {
                                if (null != listener) {
                                    listener.onPopupAdLoaded(null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onPopupAdLoaded(null);
                            }
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Not yet due: the listener gets null at once on the caller's thread and nothing is
            // queued on the executor.
            if (null != listener) {
                listener.onPopupAdLoaded(null);
            }
        }
    }

    /**
     * Hands the listener one random coupon for the key prefix that is unclaimed, has a downloaded
     * image and is inside its time window, or null. Unlike loadPopupAd there is no gate on how
     * often it may be called; the keys come from saveCoupon as uid plus coupon id.
     */
    public void loadCoupon(final CouponListener listener, final String prefix) {
        if (null == prefix || 0 == prefix.length()) {
            if (null != listener) {
                listener.onCouponLoaded(null);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences adPrefs = PreferenceManager.getAdIdPrefs();
                    Preferences pref = PreferenceManager.getCouponPrefs();
                    // Coupon keys are tracked in the ad id preferences under "activity", the list
                    // that saveCoupon appends to.
                    String str = adPrefs.getString("activity");
                    if (null == str || 0 == str.length()) {
                        if (null != listener) {
                            listener.onCouponLoaded(null);
                        }
                        return;
                    }
                    try {
                        List<String> list = JSONObject.parseArray(str, String.class);
                        Array<ActivityResponse.CouponBean> array = new Array<>();
                        for (String id : list) {
                            if(id.startsWith(prefix)){
                                ActivityResponse.CouponBean coupon = JSONObject.parseObject(pref.getString(id), ActivityResponse.CouponBean.class);
                                // The exact comparison rejects a longer uid that merely starts
                                // with the prefix: with prefix 12, the key 1234 of coupon 4
                                // belongs to uid 123, and 12 + 4 = 124 does not equal 1234. A
                                // coupon must also have an existing image file and isGet 0,
                                // meaning not yet claimed.
                                if (id.equals(prefix + coupon.getId()) && null != coupon.getLocalImgPath() && coupon.getLocalImgPath().length() > 0
                                        && new File(coupon.getLocalImgPath()).exists()
                                        && coupon.getIsGet() == 0) {
                                    array.add(coupon);
                                }
                            }
                        }
                        // After shuffling, the first coupon that passes the time test below is a
                        // random pick among all that pass.
                        array.shuffle();
                        long now = System.currentTimeMillis();
                        boolean found = false;
                        if (array.size > 0) {
                            for (ActivityResponse.CouponBean coupon : array) {
                                // && binds tighter than ||, so a coupon is skipped when it has a
                                // non-zero end time already past, or a start time still ahead, or
                                // isGet not 0. An end time of 0 means no end: with end 0, start
                                // 500 and now 1,000 the coupon is kept.
                                if (0 != coupon.getEnd_time() && coupon.getEnd_time() < now || coupon.getStart_time() > now || coupon.getIsGet() != 0) {
                                    continue;
                                } else {
                                    found = true;
                                    if (null != listener) {
                                        listener.onCouponLoaded(coupon);
                                    }
                                    break;
                                }
                            }
                            // No coupon passed the time test, so the listener is told there is
                            // nothing to show.
                            if (!found) {
                                if (null != listener) {
                                    listener.onCouponLoaded(null);
                                }
                            }
                        } else {
                            if (null != listener) {
                                listener.onCouponLoaded(null);
                            }
                        }
                    } catch (Exception e) {
                        if (null != listener) {
                            listener.onCouponLoaded(null);
                        }
                        e.printStackTrace();
                    }
                } else {
                    // Other platforms enumerate all coupon preferences instead of a key list; each
                    // value is cast to String as with popups.
                    Preferences pref = PreferenceManager.getCouponPrefs();
                    Map<String, ?> map = pref.get();
                    Array<ActivityResponse.CouponBean> array = new Array<>();
                    try {
                        for (String id : map.keySet()) {
                            // Each entry is parsed before the prefix test, so an unparsable value
                            // under any user's key sends the whole scan to the catch and the
                            // listener gets null.
                            ActivityResponse.CouponBean coupon = JSONObject.parseObject((String) map.get(id), ActivityResponse.CouponBean.class);
                            // The braceless if makes the filter below its only statement, so both
                            // tests must pass before a coupon is added.
                            if(id.startsWith(prefix))
                            if (id.equals(prefix + coupon.getId()) && null != coupon.getLocalImgPath() && coupon.getLocalImgPath().length() > 0
                                    && new File(coupon.getLocalImgPath()).exists()
                                    && coupon.getIsGet() == 0) {
                                array.add(coupon);
                            }
                        }
                        array.shuffle();
                        long now = System.currentTimeMillis();
                        boolean found = false;
                        if (array.size > 0) {
                            for (ActivityResponse.CouponBean coupon : array) {
                                if (0 != coupon.getEnd_time() && coupon.getEnd_time() < now || coupon.getStart_time() > now || coupon.getIsGet() != 0) {
                                    continue;
                                } else {
                                    found = true;
                                    if (null != listener) {
                                        listener.onCouponLoaded(coupon);
                                    }
                                    break;
                                }
                            }
                            if (!found) {
                                if (null != listener) {
                                    listener.onCouponLoaded(null);
                                }
                            }
                        } else {
                            if (null != listener) {
                                listener.onCouponLoaded(null);
                            }
                        }
                    } catch (Exception e) {
                        if (null != listener) {
                            listener.onCouponLoaded(null);
                        }
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Falls back to currentLaunchAd. It is set to the default ad only when the learning service
     * reports itself available; otherwise it keeps its previous value, which is null until then.
     * The uid is read from the user preferences, where requestLaunchAd takes it for the keys.
     */
    public void loadLaunchAd(final LaunchAdListener listener) {
        if (LearningRegistry.getInstance().getService().isAvailable(Gdx.app)) {
            currentLaunchAd = defaultLaunchAd;
        }
        final String uid = PreferenceManager.getUserPrefs().getString("uid");
        // With no stored uid the listener gets the fallback at once on the caller's thread:
        // defaultLaunchAd if it was just assigned above, otherwise the earlier value or null.
        if (null == uid || 0 == uid.length()) {
            if (null != listener) {
                listener.onLaunchAdLoaded(currentLaunchAd);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The outer try catches failures outside the inner ones, such as reading the
                // preferences, and still hands back the fallback, without printing the exception.
                try {
                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        Preferences adPrefs = PreferenceManager.getAdIdPrefs();
                        Preferences pref = PreferenceManager.getLauncherAdPrefs();
                        // Launch keys are tracked under "launch", the list that saveLaunchAd
                        // appends to.
                        String str = adPrefs.getString("launch");
                        if (null == str || 0 == str.length()) {
                            if (null != listener) {
                                listener.onLaunchAdLoaded(currentLaunchAd);
                            }
                            return;
                        }
                        try {
                            List<String> list = JSONObject.parseArray(str, String.class);
                            Array<LaunchADResponse.LaunchADInfo> array = new Array<>();
                            for (String id : list) {
                                if (id.startsWith(uid)) {
                                    LaunchADResponse.LaunchADInfo ad = JSONObject.parseObject(pref.getString(id), LaunchADResponse.LaunchADInfo.class);
                                    // Here an ad qualifies by exact key and an existing image
                                    // file; status and time window are tested in the loop below.
                                    if (id.equals(uid + ad.getId()) && null != ad.getLocalPath() && ad.getLocalPath().length() > 0
                                            && new File(ad.getLocalPath()).exists()) {
                                        array.add(ad);
                                    }
                                }
                            }
                            // After shuffling, the first ad that passes the test below is a random
                            // pick among all that pass.
                            array.shuffle();
                            long now = System.currentTimeMillis();
                            boolean found = false;
                            if (array.size > 0) {
                                for (LaunchADResponse.LaunchADInfo ad : array) {
                                    // Unlike coupons, an end_time of 0 is not open-ended: with end
                                    // 0 and now 1,000 the test 0 < 1,000 skips the ad. Status must
                                    // be 1 and the start time must not lie ahead.
                                    if (ad.getEnd_time() < now || ad.getStart_time() > now || 1 != ad.getStatus()) {
                                        continue;
                                    } else {
                                        found = true;
                                        if (null != listener) {
                                            listener.onLaunchAdLoaded(ad);
                                        }
                                        break;
                                    }
                                }
                                // No cached ad passed the time and status test, so the listener
                                // gets the fallback.
                                if (!found) {
                                    if (null != listener) {
                                        listener.onLaunchAdLoaded(currentLaunchAd);
                                    }
                                }
                            } else {
                                if (null != listener) {
                                    listener.onLaunchAdLoaded(currentLaunchAd);
                                }
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onLaunchAdLoaded(currentLaunchAd);
                            }
                            e.printStackTrace();
                        }
                    } else {
                        // Other platforms enumerate all launch ad preferences; each value is cast
                        // to String.
                        Preferences pref = PreferenceManager.getLauncherAdPrefs();
                        Map<String, ?> map = pref.get();
                        Array<LaunchADResponse.LaunchADInfo> array = new Array<>();
                        try {
                            for (String id : map.keySet()) {
                                // Each entry is parsed before the uid test, so an unparsable value
                                // under any user's key sends the whole scan to the catch and the
                                // listener gets the fallback.
                                LaunchADResponse.LaunchADInfo ad = JSONObject.parseObject((String) map.get(id), LaunchADResponse.LaunchADInfo.class);
                                if (id.startsWith(uid)) {
                                    if (id.equals(uid + ad.getId()) && null != ad.getLocalPath() && ad.getLocalPath().length() > 0
                                            && new File(ad.getLocalPath()).exists()) {
                                        array.add(ad);
                                    }
                                }
                            }
                            array.shuffle();
                            long now = System.currentTimeMillis();
                            boolean found = false;
                            if (array.size > 0) {
                                for (LaunchADResponse.LaunchADInfo ad : array) {
                                    if (ad.getEnd_time() < now || ad.getStart_time() > now || 1 != ad.getStatus()) {
                                        continue;
                                    } else {
                                        found = true;
                                        if (null != listener) {
                                            listener.onLaunchAdLoaded(ad);
                                        }
                                        break;
                                    }
                                }
                                if (!found) {
                                    if (null != listener) {
                                        listener.onLaunchAdLoaded(currentLaunchAd);
                                    }
                                }
                            } else {
                                if (null != listener) {
                                    listener.onLaunchAdLoaded(currentLaunchAd);
                                }
                            }
                        } catch (Exception e) {
                            if (null != listener) {
                                listener.onLaunchAdLoaded(currentLaunchAd);
                            }
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    if (null != listener) {
                        listener.onLaunchAdLoaded(currentLaunchAd);
                    }
                }
            }
        });
    }

    /**
     * Stores the launch ad from a server reply under uid plus ad id and then queues image
     * downloads. A null reply, a reply without info or an info id of -1 stores nothing;
     * downloadLaunchAds still runs for the records already cached.
     */
    void saveLaunchAd(LaunchADResponse response, String uid) {
        if (response != null && response.getInfo() != null && -1 != response.getInfo().getId()) {
            response.getInfo().setUid(uid);
            Preferences pref = PreferenceManager.getLauncherAdPrefs();
            // A key seen for the first time is stored exactly as the reply gives it, without any
            // local image path carried over.
            if (!pref.contains(uid + response.getInfo().getId())) {
                pref.putString(uid + response.getInfo().getId(), JSONObject.toJSONString(response.getInfo()));
                pref.flush();
            } else {
                try {
                    LaunchADResponse.LaunchADInfo ad = JSONObject.parseObject(pref.getString(uid + response.getInfo().getId()), LaunchADResponse.LaunchADInfo.class);
                    // Keeps the downloaded image when the image URL is unchanged: stored URL a.jpg
                    // with path /x and a reply with a.jpg gives the new record path /x. If the
                    // stored record has no image URL, this throws, the catch below swallows it and
                    // the stored record is left as it was.
                    if (ad.getImg_url().equals(response.getInfo().getImg_url()) && null != ad.getLocalPath() && 0 != ad.getLocalPath().length()) {
                        response.getInfo().setLocalPath(ad.getLocalPath());
                    }
                    // The fresh record replaces the stored one. With a changed URL the old path is
                    // not copied, so the record carries whatever path the reply had and
                    // downloadLaunchAds fetches the new image when that path has no file.
                    pref.putString(uid + response.getInfo().getId(), JSONObject.toJSONString(response.getInfo()));
                    pref.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On iOS the stored keys are also tracked as a list in the ad id preferences
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                Preferences adPrefs = PreferenceManager.getAdIdPrefs();
                String str = adPrefs.getString("launch");
                List<String> list = null;
                if (null != str && 0 != str.length()) {
                    try {
                        list = JSONObject.parseArray(str, String.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An unreadable or missing list starts a new one; otherwise the key is appended
                // once, so the list holds no duplicates. Keys are only added here, not removed.
                if (null == list) {
                    list = new LinkedList<>();
                    list.add(uid + response.getInfo().getId());
                } else if (!list.contains(uid + response.getInfo().getId())) {
                    list.add(uid + response.getInfo().getId());
                }
                adPrefs.putString("launch", JSONObject.toJSONString(list));
                adPrefs.flush();
            }
        }
        // Runs whether or not anything was saved, so cached records still get their images
        // fetched.
        downloadLaunchAds();
    }

    /**
     * Queues one pass over the cached launch ads. Each record that has not ended, has status 1 and
     * lacks an existing image file gets a GET to its img_url; a 200 reply is copied to a new file
     * under the service root in launchAd, the record is rewritten with that absolute path and
     * observers are notified with it. Other replies, failures and cancellations change nothing, so
     * the next pass tries again.
     */
    void downloadLaunchAds() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences adPrefs = PreferenceManager.getAdIdPrefs();
                    String str = adPrefs.getString("launch");
                    if (null == str || 0 == str.length()) {
                        return;
                    }
                    try {
                        List<String> list = JSONObject.parseArray(str, String.class);
                        // An empty list leaves nothing to download.
                        if (null == list || list.size() <= 0) {
                            return;
                        }
                        Preferences pref = PreferenceManager.getLauncherAdPrefs();
                        for (final String id : list) {
                            // Keys listed but absent from the launch preferences are skipped.
                            if (pref.contains(id)) {
                                final LaunchADResponse.LaunchADInfo info = JSONObject.parseObject(pref.getString(id), LaunchADResponse.LaunchADInfo.class);
                                long now = System.currentTimeMillis();
                                // Skipped when ended, when status is not 1, or when a non-empty
                                // path points at an existing file (&& binds tighter than ||). A
                                // record whose path is set but whose file was deleted is
                                // downloaded again.
                                if (info.getEnd_time() < now || 1 != info.getStatus() || null != info.getLocalPath() && 0 != info.getLocalPath().length()
                                        && new File(info.getLocalPath()).exists()) {
                                    continue;
                                }
                                // GET with redirects followed and a 60,000 ms timeout.
                                Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
                                httpRequest.setUrl(info.getImg_url());
                                httpRequest.setFollowRedirects(true);
                                httpRequest.setTimeOut(60000);
                                http.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                                    @Override
                                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                        // Only status 200 is handled; any other status leaves the
                                        // record without a path, so a later pass retries it.
                                        if (httpResponse.getStatus().getStatusCode() == 200) {
                                            InputStream in = httpResponse.getResultAsStream();
                                            FileOutputStream out = null;
                                            try {
                                                // A random UUID names each download, so a repeated
                                                // download writes a new file; the earlier file is
                                                // not deleted here.
                                                String filePath = LearningRegistry.getInstance().getService().getRootPath() + "launchAd" + File.separator + UUID.randomUUID();
                                                File file = new File(filePath);
                                                // Creates the launchAd directory on the first
                                                // download.
                                                if (!file.getParentFile().exists()) {
                                                    file.getParentFile().mkdirs();
                                                }
                                                out = new FileOutputStream(file);
                                                byte[] buf = new byte[2048];
                                                int len;
                                                // Copies the body in 2,048-byte chunks until read
                                                // returns -1 at the end of the stream.
                                                while ((len = in.read(buf)) != -1) {
                                                    out.write(buf, 0, len);
                                                }
                                                out.flush();
                                                // The path is recorded only after the whole body has
                                                // been written and flushed; if copying throws, the
                                                // record keeps no path and a partial file stays on
                                                // disk.
                                                info.setLocalPath(file.getAbsolutePath());
                                                pref.putString(id, JSONObject.toJSONString(info));
                                                pref.flush();
                                                // Observers get the record with its local path set,
                                                // on the HTTP callback thread, which loadLaunchAd
                                                // would now accept if the time window and status
                                                // fit.
                                                notifyAd(info);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                // The finally block closes both streams whether the
                                                // copy succeeded or threw.
                                                if (null != in) {
                                                    try {
                                                        in.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (null != out) {
                                                    try {
                                                        out.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // A failed request is ignored; the record still has no path,
                                    // so the next download pass retries it.
                                    @Override
                                    public void failed(Throwable throwable) {

                                    }

                                    @Override
                                    public void cancelled() {

                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other platforms enumerate all launch ad preferences. This branch has no
                    // catch around the loop, so an exception from one entry ends the pass and the
                    // entries after it wait for the next call.
                    Preferences pref = PreferenceManager.getLauncherAdPrefs();
                    Map<String, ?> map = pref.get();
                    for (final String id : map.keySet()) {
                        // Same skip test, request and copy steps as the iOS branch above.
                        final LaunchADResponse.LaunchADInfo info = JSONObject.parseObject((String) map.get(id), LaunchADResponse.LaunchADInfo.class);
                        long now = System.currentTimeMillis();
                        if (info.getEnd_time() < now || 1 != info.getStatus() || null != info.getLocalPath() && 0 != info.getLocalPath().length()
                                && new File(info.getLocalPath()).exists()) {
                            continue;
                        }
                        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
                        httpRequest.setUrl(info.getImg_url());
                        httpRequest.setFollowRedirects(true);
                        httpRequest.setTimeOut(60000);
                        http.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                            @Override
                            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                if (httpResponse.getStatus().getStatusCode() == 200) {
                                    InputStream in = httpResponse.getResultAsStream();
                                    FileOutputStream out = null;
                                    try {
                                        String filePath = LearningRegistry.getInstance().getService().getRootPath() + "launchAd" + File.separator + UUID.randomUUID();
                                        File file = new File(filePath);
                                        if (!file.getParentFile().exists()) {
                                            file.getParentFile().mkdirs();
                                        }
                                        out = new FileOutputStream(file);
                                        byte[] buf = new byte[2048];
                                        int len;
                                        while ((len = in.read(buf)) != -1) {
                                            out.write(buf, 0, len);
                                        }
                                        out.flush();
                                        info.setLocalPath(file.getAbsolutePath());
                                        pref.putString(id, JSONObject.toJSONString(info));
                                        pref.flush();
                                        notifyAd(info);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (null != in) {
                                            try {
                                                in.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (null != out) {
                                            try {
                                                out.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failed(Throwable throwable) {

                            }

                            @Override
                            public void cancelled() {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Stores a coupon under uid plus coupon id and then queues image downloads, with the same
     * merge as saveLaunchAd: the stored local image path is kept when the image URL is unchanged.
     * A null coupon stores nothing; downloadCoupons still runs.
     */
    public void saveCoupon(ActivityResponse.CouponBean response, String uid) {
        if (null != response) {
            response.setUid(uid);
            Preferences pref = PreferenceManager.getCouponPrefs();
            // A key seen for the first time is stored exactly as given, with no local image path
            // carried over.
            if (!pref.contains(uid + response.getId())) {
                pref.putString(uid + response.getId(), JSONObject.toJSONString(response));
                pref.flush();
            } else {
                try {
                    ActivityResponse.CouponBean ad = JSONObject.parseObject(pref.getString(uid + response.getId()), ActivityResponse.CouponBean.class);
                    // Same URL keeps the downloaded image; a stored record without an image URL
                    // throws here and the catch leaves it unchanged.
                    if (ad.getImg_url().equals(response.getImg_url()) && null != ad.getLocalImgPath() && 0 != ad.getLocalImgPath().length()) {
                        response.setLocalImgPath(ad.getLocalImgPath());
                    }
                    pref.putString(uid + response.getId(), JSONObject.toJSONString(response));
                    pref.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On iOS the key is appended once to the "activity" list that loadCoupon and
            // downloadCoupons read.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                Preferences adPrefs = PreferenceManager.getAdIdPrefs();
                String str = adPrefs.getString("activity");
                List<String> list = null;
                if (null != str && 0 != str.length()) {
                    try {
                        list = JSONObject.parseArray(str, String.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (null == list) {
                    list = new LinkedList<>();
                    list.add(uid + response.getId());
                } else {
                    if (!list.contains(uid + response.getId())) {
                        list.add(uid + response.getId());
                    }
                }
                adPrefs.putString("activity", JSONObject.toJSONString(list));
                adPrefs.flush();
            }
        }
        // Runs whether or not anything was saved, so images of cached coupons are still fetched.
        downloadCoupons();
    }

    /**
     * Asks the server for a beginner coupon for this user and caches it through saveCoupon. A
     * missing uid or token skips the request and only fetches images of coupons already cached.
     */
    public void requestBeginnerCoupon(final String uid, String token) {
        System.out.println("getBackgroundActivity");
        if (null == uid || 0 == uid.length() || null == token || 0 == token.length()) {
            downloadCoupons();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);
        // Posts token and uid; every callback, success or not, ends in downloadCoupons, directly
        // or through saveCoupon.
        NetClient.post("myt_activity/couponAction_getBeginnerCoupon.do", params, new NetClient.NetCallback() {
            @Override
            public void success(NetResult netResult) {
                // The reply is cast to ActivityResponse, the type NetClient must hand back for
                // this endpoint.
                handleActivity((ActivityResponse) netResult);
            }

            public void handleActivity(ActivityResponse response) {
                // A reply without a coupon passes null, which saveCoupon stores nothing for before
                // it downloads.
                saveCoupon(response.getCoupon(), uid);
            }

            @Override
            public void fail(NetResult netResult) {
                // Fail, error, failed and cancelled all fall back to fetching images of coupons
                // already cached.
                downloadCoupons();
            }

            @Override
            public void error(NetResult netResult) {
                downloadCoupons();
            }

            @Override
            public void failed(Throwable t) {
                downloadCoupons();
            }

            @Override
            public void cancelled() {
                downloadCoupons();
            }
        });
    }

    /**
     * Queues one pass over the cached coupons, fetching the image of each that has not ended and
     * lacks an existing image file, with the same request and copy steps as downloadLaunchAds.
     * Files go under activityCoupon and the record's local image path is updated. Coupons get no
     * status check here.
     */
    public void downloadCoupons() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences adPrefs = PreferenceManager.getAdIdPrefs();
                    String str = adPrefs.getString("activity");
                    // An empty or missing "activity" list ends the iOS pass without any download.
                    if (null != str && 0 != str.length()) {
                        try {
                            List<String> list = JSONObject.parseArray(str, String.class);
                            if (null == list || list.size() <= 0) {
                                return;
                            }
                            Preferences pref = PreferenceManager.getCouponPrefs();
                            for (final String id : list) {
                                if (pref.contains(id)) {
                                    final ActivityResponse.CouponBean info = JSONObject.parseObject(pref.getString(id), ActivityResponse.CouponBean.class);
                                    long now = System.currentTimeMillis();
                                    // && binds tighter than ||: skipped when a non-zero end time
                                    // has passed or an image file already exists. With end 0 and
                                    // no path the image is fetched; with end 500 and now 1,000 it
                                    // is skipped.
                                    if (0 != info.getEnd_time() && info.getEnd_time() < now || null != info.getLocalImgPath() && 0 != info.getLocalImgPath().length()
                                            && new File(info.getLocalImgPath()).exists()) {
                                        continue;
                                    }
                                    Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
                                    httpRequest.setUrl(info.getImg_url());
                                    httpRequest.setFollowRedirects(true);
                                    httpRequest.setTimeOut(60000);
                                    http.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                                        @Override
                                        public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                            if (httpResponse.getStatus().getStatusCode() == 200) {
                                                InputStream in = httpResponse.getResultAsStream();
                                                FileOutputStream out = null;
                                                try {
                                                    String filePath = LearningRegistry.getInstance().getService().getRootPath() + "activityCoupon" + File.separator + UUID.randomUUID();
                                                    File file = new File(filePath);
                                                    if (!file.getParentFile().exists()) {
                                                        file.getParentFile().mkdirs();
                                                    }
                                                    out = new FileOutputStream(file);
                                                    byte[] buf = new byte[2048];
                                                    int len;
                                                    while ((len = in.read(buf)) != -1) {
                                                        out.write(buf, 0, len);
                                                    }
                                                    out.flush();
                                                    info.setLocalImgPath(file.getAbsolutePath());
                                                    pref.putString(id, JSONObject.toJSONString(info));
                                                    pref.flush();
                                                    // Observers get the coupon with its local image path
                                                    // set, which makes it a candidate for loadCoupon.
                                                    notifyAd(info);
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    if (null != in) {
                                                        try {
                                                            in.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    if (null != out) {
                                                        try {
                                                            out.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void failed(Throwable throwable) {

                                        }

                                        @Override
                                        public void cancelled() {

                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Other platforms enumerate all coupon preferences; as in downloadLaunchAds,
                    // no catch surrounds this loop.
                    Preferences pref = PreferenceManager.getCouponPrefs();
                    Map<String, ?> map = pref.get();
                    for (final String id : map.keySet()) {
                        final ActivityResponse.CouponBean info = JSONObject.parseObject((String) map.get(id), ActivityResponse.CouponBean.class);
                        long now = System.currentTimeMillis();
                        if (0 != info.getEnd_time() && info.getEnd_time() < now || null != info.getLocalImgPath() && 0 != info.getLocalImgPath().length()
                                && new File(info.getLocalImgPath()).exists()) {
                            continue;
                        }
                        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
                        httpRequest.setUrl(info.getImg_url());
                        httpRequest.setFollowRedirects(true);
                        httpRequest.setTimeOut(60000);
                        http.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                            @Override
                            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                if (httpResponse.getStatus().getStatusCode() == 200) {
                                    InputStream in = httpResponse.getResultAsStream();
                                    FileOutputStream out = null;
                                    try {
                                        String filePath = LearningRegistry.getInstance().getService().getRootPath() + "activityCoupon" + File.separator + UUID.randomUUID();
                                        File file = new File(filePath);
                                        if (!file.getParentFile().exists()) {
                                            file.getParentFile().mkdirs();
                                        }
                                        out = new FileOutputStream(file);
                                        byte[] buf = new byte[2048];
                                        int len;
                                        while ((len = in.read(buf)) != -1) {
                                            out.write(buf, 0, len);
                                        }
                                        out.flush();
                                        info.setLocalImgPath(file.getAbsolutePath());
                                        pref.putString(id, JSONObject.toJSONString(info));
                                        pref.flush();
                                        notifyAd(info);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (null != in) {
                                            try {
                                                in.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (null != out) {
                                            try {
                                                out.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failed(Throwable throwable) {

                            }

                            @Override
                            public void cancelled() {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the current user's launch ad and caches it through saveLaunchAd. The uid
     * comes from the user preferences, the same source loadLaunchAd matches keys against; with no
     * uid only images of cached ads are fetched.
     */
    public void requestLaunchAd() {
        final String uid = PreferenceManager.getUserPrefs().getString("uid");
        if (null == uid || 0 == uid.length()) {
            downloadLaunchAds();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Type "0" is sent for the launch ad request, where requestPopupAd sends "1".
        params.put("type", "0");
        params.put("uid", uid);
        NetClient.get("myt_file/gameAction_startScreen.do", params, new NetClient.NetCallback() {
            @Override
            public void success(NetResult netResult) {
                // The reply is cast to LaunchADResponse, the type NetClient must hand back for
                // this endpoint.
                handleLaunchAd((LaunchADResponse) netResult);
            }

            public void handleLaunchAd(LaunchADResponse response) {
                saveLaunchAd(response, uid);
            }

            @Override
            public void fail(NetResult netResult) {
                // Fail, error, failed and cancelled all fall back to fetching images of launch ads
                // already cached.
                downloadLaunchAds();
            }

            @Override
            public void error(NetResult netResult) {
                downloadLaunchAds();
            }

            @Override
            public void failed(Throwable t) {
                downloadLaunchAds();
            }

            @Override
            public void cancelled() {
                downloadLaunchAds();
            }
        });
    }

    /**
     * Merges the popup list of a server reply into the cache for this uid and then queues image
     * downloads. Stored records for the uid are loaded into a map first, so each new ad whose
     * image URL is unchanged keeps its downloaded path. Ads that the reply no longer contains stay
     * stored and remain candidates for loadPopupAd.
     */
    void savePopupAds(PopupADResponse response, String uid) {
        // An empty or missing banner list changes nothing stored and only fetches images of popups
        // already cached.
        if (null == response.getBanner_list() || response.getBanner_list().size() <= 0) {
            downloadPopupAds();
            return;
        }
        Map<String, PopupADResponse.PopupADInfo> map = new HashMap<>();
        Preferences popupPref = PreferenceManager.getPopupAdPrefs();
        Preferences adPrefs = PreferenceManager.getAdIdPrefs();
        List<String> list = null;
        // Collects this uid's stored popups keyed by uid plus ad id; on iOS the keys come from the
        // "popup" list, elsewhere from all popup preferences.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            try {
                String str = adPrefs.getString("popup");
                if (null != str && 0 != str.length()) {
                    // One try covers the whole iOS list, so an entry that fails to parse leaves
                    // the map without that entry and the ones after it, and those ads are then
                    // treated as new.
                    list = JSONObject.parseArray(str, String.class);
                    for (String id : list) {
                        if (id.startsWith(uid))
                            map.put(id, JSONObject.parseObject(popupPref.getString(id), PopupADResponse.PopupADInfo.class));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Map<String, ?> popupMap = popupPref.get();
            // Elsewhere each entry has its own try, so one bad value drops only that entry from
            // the map.
            for (String id : popupMap.keySet()) {
                try {
                    if (id.startsWith(uid))
                        map.put(id, JSONObject.parseObject((String) popupMap.get(id), PopupADResponse.PopupADInfo.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Each ad is stamped with the uid before it is stored, as saveLaunchAd and saveCoupon do.
        for (PopupADResponse.PopupADInfo ad : response.getBanner_list()) {
            ad.setUid(uid);
            try {
                if (map.containsKey(uid + ad.getId())) {
                    // Same URL keeps the old path: stored URL b.png with path /y and a reply with
                    // b.png gives the ad path /y; with a different URL the ad keeps whatever path
                    // the reply had.
                    if (ad.getImg_url().equals(map.get(uid + ad.getId()).getImg_url())) {
                        ad.setLocalPath(map.get(uid + ad.getId()).getLocalPath());
                    }
                } else {
                    // Only keys not yet in the map are appended to the iOS list, and the list is
                    // written back after each append.
                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        try {
                            if(null != list)   {
                                if(!list.contains(uid + ad.getId())) {
                                    list.add(uid + ad.getId());
                                }
                            }   else {
                                list = new LinkedList<>();
                                list.add(uid + ad.getId());
                            }
                            adPrefs.putString("popup",JSONObject.toJSONString(list));
                            adPrefs.flush();
                        }   catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // Every ad in the reply is written and flushed separately, so an exception for one
                // ad skips only that ad.
                popupPref.putString(uid + ad.getId(), JSONObject.toJSONString(ad));
                popupPref.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Queues the image downloads for what was just stored along with the older cached popups.
        downloadPopupAds();
    }

    /**
     * Queues one pass over the cached popups, fetching the image of each with status 1 that lacks
     * an existing image file, with the same request and copy steps as downloadLaunchAds. Files go
     * under popupAd and the record's local path is updated. Popups get no time check here.
     */
    void downloadPopupAds() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    Preferences adPrefs = PreferenceManager.getAdIdPrefs();
                    String str = adPrefs.getString("popup");
                    if (null == str || 0 == str.length()) {
                        return;
                    }
                    Preferences pref = PreferenceManager.getPopupAdPrefs();
                    List<String> list = JSONObject.parseArray(str, String.class);
                    for (final String id : list) {
                        if (pref.contains(id)) {
                            String adStr = pref.getString(id);
                            // Keys whose stored value is empty are skipped before parsing.
                            if (null == adStr || 0 == adStr.length()) {
                                continue;
                            }
                            final PopupADResponse.PopupADInfo info = JSONObject.parseObject(adStr, PopupADResponse.PopupADInfo.class);
                            // && binds tighter than ||: skipped when status is not 1 or when a
                            // non-empty path points at an existing file.
                            if (1 != info.getStatus() || null != info.getLocalPath() && 0 != info.getLocalPath().length()
                                    && new File(info.getLocalPath()).exists()) {
                                continue;
                            }
                            Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
                            httpRequest.setUrl(info.getImg_url());
                            httpRequest.setFollowRedirects(true);
                            httpRequest.setTimeOut(60000);
                            http.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                                @Override
                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                    if (httpResponse.getStatus().getStatusCode() == 200) {
                                        InputStream in = httpResponse.getResultAsStream();
                                        FileOutputStream out = null;
                                        try {
                                            String filePath = LearningRegistry.getInstance().getService().getRootPath() + "popupAd" + File.separator + UUID.randomUUID();
                                            File file = new File(filePath);
                                            if (!file.getParentFile().exists()) {
                                                file.getParentFile().mkdirs();
                                            }
                                            out = new FileOutputStream(file);
                                            byte[] buf = new byte[2048];
                                            int len;
                                            while ((len = in.read(buf)) != -1) {
                                                out.write(buf, 0, len);
                                            }
                                            out.flush();
                                            info.setLocalPath(file.getAbsolutePath());
                                            pref.putString(id, JSONObject.toJSONString(info));
                                            pref.flush();
                                            // Observers get the popup with its local path set;
                                            // loadPopupAd picks it up on its next scan.
                                            notifyAd(info);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (null != in) {
                                                try {
                                                    in.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (null != out) {
                                                try {
                                                    out.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void failed(Throwable throwable) {

                                }

                                @Override
                                public void cancelled() {

                                }
                            });
                        }
                    }
                } else {
                    // Other platforms enumerate all popup preferences; as in downloadLaunchAds, no
                    // catch surrounds this loop.
                    Preferences pref = PreferenceManager.getPopupAdPrefs();
                    Map<String, ?> map = pref.get();
                    for (final String id : map.keySet()) {
                        final PopupADResponse.PopupADInfo info = JSONObject.parseObject((String) map.get(id), PopupADResponse.PopupADInfo.class);
                        if (1 != info.getStatus() || null != info.getLocalPath() && 0 != info.getLocalPath().length()
                                && new File(info.getLocalPath()).exists()) {
                            continue;
                        }
                        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
                        httpRequest.setUrl(info.getImg_url());
                        httpRequest.setFollowRedirects(true);
                        httpRequest.setTimeOut(60000);
                        http.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                            @Override
                            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                if (httpResponse.getStatus().getStatusCode() == 200) {
                                    InputStream in = httpResponse.getResultAsStream();
                                    FileOutputStream out = null;
                                    try {
                                        String filePath = LearningRegistry.getInstance().getService().getRootPath() + "popupAd" + File.separator + UUID.randomUUID();
                                        File file = new File(filePath);
                                        if (!file.getParentFile().exists()) {
                                            file.getParentFile().mkdirs();
                                        }
                                        out = new FileOutputStream(file);
                                        byte[] buf = new byte[2048];
                                        int len;
                                        while ((len = in.read(buf)) != -1) {
                                            out.write(buf, 0, len);
                                        }
                                        out.flush();
                                        info.setLocalPath(file.getAbsolutePath());
                                        pref.putString(id, JSONObject.toJSONString(info));
                                        pref.flush();
                                        notifyAd(info);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (null != in) {
                                            try {
                                                in.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (null != out) {
                                            try {
                                                out.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failed(Throwable throwable) {

                            }

                            @Override
                            public void cancelled() {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the current user's popups and caches them through savePopupAds. Unlike
     * requestLaunchAd, the uid comes from UserInfo rather than the user preferences.
     */
    public void requestPopupAd() {

        // With no user object nothing happens, not even a download of cached images.
        if (null == UserInfo.get()) {
            return;
        }
        final String uid = UserInfo.get().getUid();
        if (null == uid || 0 == uid.length()) {
            downloadPopupAds();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Type "1" is sent for the popup request, where requestLaunchAd sends "0".
        params.put("type", "1");
        params.put("uid", uid);
        NetClient.get("myt_file/gameAction_adScreen.do", params, new NetClient.NetCallback() {
            @Override
            public void success(NetResult netResult) {
                // The reply is cast to PopupADResponse, the type NetClient must hand back for this
                // endpoint.
                handlePopupAd((PopupADResponse) netResult);
            }

            public void handlePopupAd(PopupADResponse response) {
                savePopupAds(response, uid);
            }

            @Override
            public void error(NetResult netResult) {
                // Error, fail, failed and cancelled all fall back to fetching images of popups
                // already cached.
                downloadPopupAds();
            }

            @Override
            public void fail(NetResult netResult) {
                downloadPopupAds();
            }

            @Override
            public void failed(Throwable t) {
                downloadPopupAds();
            }

            @Override
            public void cancelled() {
                downloadPopupAds();
            }
        });
    }

    /**
     * Receives a qualifying coupon or null when none qualifies, on the executor thread or, for an
     * empty prefix, on the caller's thread.
     */
    public interface CouponListener {
        void onCouponLoaded(ActivityResponse.CouponBean info);
    }

    /**
     * Receives a qualifying launch ad or currentLaunchAd, which may itself be null.
     */
    public interface LaunchAdListener {
        void onLaunchAdLoaded(LaunchADResponse.LaunchADInfo info);
    }

    /**
     * Receives a displayable popup or null when the prefix is empty, the popup time has not
     * passed, none qualifies or the scan throws.
     */
    public interface PopupAdListener {
        void onPopupAdLoaded(PopupADResponse.PopupADInfo info);
    }
}
