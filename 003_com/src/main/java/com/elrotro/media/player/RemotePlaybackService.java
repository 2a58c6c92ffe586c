/*
 * Runs story playback as a bindable service: clients call the AIDL stub, and notification buttons
 * send command intents that onStartCommand forwards to the same stub methods. The service holds
 * the track list, an index into it and a play mode, and the Playback object created in onCreate
 * reports back through the Playback.Callback methods. Those callbacks fan each event out to every
 * registered AIDLCallback, refresh the notification, and start or stop a once-a-second progress
 * broadcast on the main looper. Download paths from StoryContentProviderMapper are copied onto the
 * tracks both when a list is set and whenever the mapper notifies its observers.
 */
package com.elrotro.media.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.elrotro.media.AIDLCallback;
import com.elrotro.media.AIDLPlayback;
import com.elrotro.media.R;
import com.elrotro.media.Track;
import com.elrotro.media.ui.LockScreenActivity;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Acts as the player's callback and as an observer of the download map; onCreate registers it for
 * both, and onDestroy deletes the observer registration.
 */
public class RemotePlaybackService extends Service implements Playback.Callback, Observer {

    /**
     * Command names sent in EXTRA_CMD_NAME; onStartCommand matches them ignoring case, and any
     * unknown name is ignored.
     */
    final static String EXTRA_CMD_NAME = "EXTRA_CMD_NAME";
    final static String CMD_PLAY = "play";
    final static String CMD_PLAY_MODE = "playMode";
    final static String EXTRA_PLAY_MODEL_VALUE = "EXTRA_PLAY_MODEL_VALUE";
    final static String CMD_PAUSE = "pause";
    final static String CMD_NEXT = "next";
    final static String CMD_PRE = "pre";
    final static String CHANNEL_ID = "story_player";

    /**
     * Only these three values change what onCompletion does; any other value set through
     * CMD_PLAY_MODE makes onCompletion start nothing but still notify clients, while next and
     * previous fall through to onCompletion for every mode except list cycle.
     */
    public final static int PLAY_MODE_SINGLE_CYCLE = 1;
    public final static int PLAY_MODE_LIST_CYCLE = 2;
    public final static int PLAY_MODE_LIST_RANDOM = 4;


    private Playback playback;
    /**
     * A broadcast runs from beginBroadcast to finishBroadcast, and only one may be open at a time,
     * so every broadcast here runs in a synchronized method or block on this service.
     */
    private final RemoteCallbackList<AIDLCallback> callbackList = new RemoteCallbackList();
    private List<Track> trackList = new ArrayList<Track>();
    /**
     * Maps a track id to its saved file path, and is replaced wholesale by playList and by update.
     */
    HashMap<String, String> downloadStoryM = new HashMap<String, String>();
    /**
     * Position in trackList of the current track; it is not kept below the list size, so readers
     * clamp it or take it modulo the size.
     */
    int index;
    int playMode = PLAY_MODE_LIST_CYCLE;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intent may be null when the system restarts the service, and that case does nothing.
        if (intent != null && intent.hasExtra(EXTRA_CMD_NAME)) {
            String cmdName = intent.getStringExtra(EXTRA_CMD_NAME);
            if (!TextUtils.isEmpty(cmdName)) {
                if (cmdName.equalsIgnoreCase(CMD_PLAY_MODE)) {
                    if (intent.hasExtra(EXTRA_PLAY_MODEL_VALUE)) {
                        // The current mode is the fallback, so an extra with the wrong type leaves
                        // the mode unchanged.
                        playMode = intent.getIntExtra(EXTRA_PLAY_MODEL_VALUE, playMode);
                    }
                } else if (cmdName.equalsIgnoreCase(CMD_PLAY)) {
                    try {
                        // Commands call the stub in the same process, so a RemoteException here
                        // can only come from the stub's own code.
                        stub.play();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (cmdName.equalsIgnoreCase(CMD_PAUSE)) {
                    try {
                        stub.pause();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (cmdName.equalsIgnoreCase(CMD_NEXT)) {
                    try {
                        stub.playNext();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (cmdName.equalsIgnoreCase(CMD_PRE)) {
                    try {
                        stub.playPre();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client that binds gets the same stub, and therefore shares the same list, index
        // and mode.
        return stub;
    }

    /**
     * All binder calls land here on binder threads. index may exceed the list size, for example
     * after a shorter list is set, so readers either clamp it or take it modulo
     * the size.
     */
    private AIDLPlayback.Stub stub = new AIDLPlayback.Stub() {

        @Override
        public void play() throws RemoteException {
            if (playback != null && trackList.size() != 0) {
                // An index past the end plays the last track without changing index: with 3 tracks
                // and index 5, track 2 plays.
                if (index < trackList.size()) {
                    playback.play(trackList.get(index));
                } else {
                    playback.play(trackList.get(trackList.size() - 1));
                }
            }
        }

        @Override
        public void playIndex(int currentIndex) throws RemoteException {
            if (playback != null && trackList.size() != 0) {
                // The value is reduced for both the lookup and the stored index. With 3 tracks,
                // playIndex(4) plays track 1 and sets index to 1.
                playback.play(trackList.get(currentIndex % trackList.size()));
                index = currentIndex % trackList.size();
            }
        }

        @Override
        public void stop() throws RemoteException {
            if (playback != null) {
                playback.stop(false);
            }
        }

        @Override
        public void pause() throws RemoteException {
            if (playback != null) {
                playback.pause();
            }
        }

        @Override
        public void seekTo(int position) throws RemoteException {
            if (playback != null) {
                playback.seekTo(position);
            }
            // Posts a one-off progress broadcast to the main thread, so clients see the new
            // position without waiting up to a second for the periodic one.
            mainHandler.postDelayed(seekProgressRunnable, 0);
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return playback != null ? playback.isPlaying() : false;
        }

        @Override
        public void registerCallback(AIDLCallback callback) throws RemoteException {
            // RemoteCallbackList drops a client by itself once that client's process dies.
            if (callback != null) callbackList.register(callback);
        }

        @Override
        public void unregisterCallback(AIDLCallback callback) throws RemoteException {
            if (callback != null) callbackList.unregister(callback);
        }

        @Override
        public void playList(List<Track> trackList, int startIndex) throws RemoteException {
            // The client's list replaces the current one, and its tracks get their download paths
            // written in place.
            RemotePlaybackService.this.trackList = trackList;
            downloadStoryM = StoryContentProviderMapper.getInstance(getApplicationContext()).getDownloadStoryM();
            if (RemotePlaybackService.this.trackList != null) {
                for (Track track : RemotePlaybackService.this.trackList) {
                    if (downloadStoryM.containsKey(track.getId())) {
                        track.setDownloadSavePath(downloadStoryM.get(track.getId()));
                    } else {
                        track.setDownloadSavePath(null);
                    }
                }
            }
            index = startIndex;
            // Index is taken as given here, with no modulo or clamp.
            playback.play(trackList.get(index));
        }

        @Override
        public void playNext() throws RemoteException {
            if (playMode == PLAY_MODE_LIST_CYCLE) {
                if (playback != null && trackList.size() != 0) {
                    int next = index + 1;
                    // Wraps to the start: with 3 tracks at index 2, next becomes 0.
                    if (next >= trackList.size()) {
                        next = 0;
                    }
                    playback.play(trackList.get(next % trackList.size()));
                    index = next;
                }
            } else {
                // In the other modes, next follows the completion rule: single cycle replays the
                // current track and random picks another one.
                onCompletion();
            }
        }

        @Override
        public void playPre() throws RemoteException {
            if (playMode == PLAY_MODE_LIST_CYCLE) {
                if (playback != null && trackList.size() != 0) {
                    int pre = index - 1;
                    // Wraps to the end: with 3 tracks at index 0, pre becomes 2.
                    if (pre < 0) {
                        pre = trackList.size() - 1;
                    }
                    playback.play(trackList.get(pre % trackList.size()));
                    index = pre;
                }
            } else {
                onCompletion();
            }
        }

        @Override
        public Track getCurTrack() throws RemoteException {
            return trackList != null && trackList.size() != 0 ? trackList.get(index % trackList.size()) : null;
        }

        @Override
        public int getStatus() throws RemoteException {
            // Reports 0 when there is no player.
            return playback != null ? playback.getState() : 0;
        }


    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The observer is registered before playback exists, so a map update can arrive first;
        // update handles a list that is empty or null.
        StoryContentProviderMapper.getInstance(getApplicationContext()).addObserver(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later show no notification without a channel.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "故事播放", NotificationManager.IMPORTANCE_LOW));
        }
        // Every stub command that plays needs this player, so stub calls depend on onCreate having
        // run.
        playback = new IjkPlayback(getApplicationContext());
        playback.setCallback(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The screen-off broadcast is delivered only to receivers registered at runtime, which is
        // why it is not declared statically.
        registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The lock screen activity opens only if audio is playing when the screen turns
                // off.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && stub.isPlaying()) {
                    Intent showIntent = new Intent(context, LockScreenActivity.class);
                    // NEW_TASK is required to start an activity from a service context.
                    showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showIntent);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public synchronized void onCompletion() {
        if (playMode == PLAY_MODE_LIST_CYCLE) {
            try {
                stub.playNext();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (playMode == PLAY_MODE_SINGLE_CYCLE) {
            try {
                stub.play();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (playMode == PLAY_MODE_LIST_RANDOM && trackList.size() != 0) {
            try {
                // The local copy shadows the field, so the loop compares against the index from
                // before the new pick.
                int index = this.index;
                int randomIndex = 0;
                // pick a random track other than the current one, when there is another
                while (index == (randomIndex = new Random().nextInt(trackList.size())) && trackList.size() > 1) {
                }
                // playIndex also stores randomIndex as the new index.
                stub.playIndex(randomIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Clients hear onCompletion after the next track has already been started.
        int num = callbackList.beginBroadcast();
        for (int i = 0; i < num; i++) {
            try {
                callbackList.getBroadcastItem(i).onCompletion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }


    /**
     * One static handler on the main looper, shared by all instances, runs the notification,
     * progress and seek runnables.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Reschedules itself every 1000 ms until onPlaybackStatusChanged removes it. The lock on the
     * service keeps its broadcast apart from broadcasts made on binder threads.
     */
    private Runnable updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (RemotePlaybackService.this) {
                int count = callbackList.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        callbackList.getBroadcastItem(i).playProgress(playback.getCurrentStreamPosition(), playback.getDuration());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                callbackList.finishBroadcast();
            }

            mainHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void updatePosition(int currentMills, int total) {

    }

    @Override
    public synchronized void onPlaybackStatusChanged(final String mediaId, final int state) {
        // The notification is built on the main thread, and the current track is read when the
        // runnable runs, not when the state changed.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showNotification(stub.getCurTrack(), state);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }, 0);
        // Removing the runnable first means at most one progress loop is pending; the loop
        // restarts 10 ms later only when the new state is playing, and any other state stops it.
        mainHandler.removeCallbacks(updatePositionRunnable);
        // 3: playing
        if (state == 3) {
            mainHandler.postDelayed(updatePositionRunnable, 10);
        }
        // Every registered client receives the same media id and state the player reported.
        int num = callbackList.beginBroadcast();

        for (int i = 0; i < num; i++) {
            try {
                callbackList.getBroadcastItem(i).onPlaybackStatusChanged(mediaId, state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    @Override
    public synchronized void onError(String error) {
        // Forwards the player's error text unchanged to each client.
        int num = callbackList.beginBroadcast();
        for (int i = 0; i < num; i++) {
            try {
                callbackList.getBroadcastItem(i).onError(error);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    @Override
    public synchronized void setCurrentMediaId(String mediaId) {
        // Tells each client which media the player has switched to.
        int num = callbackList.beginBroadcast();
        for (int i = 0; i < num; i++) {
            try {
                callbackList.getBroadcastItem(i).setCurrentMediaId(mediaId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (playback != null) {
            // Stops the player; the argument here is true, while the stub's stop passes false.
            playback.stop(true);
        }
        StoryContentProviderMapper.getInstance(getApplicationContext()).deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The mapper sends its new map as data; the map replaces the old one and is applied to the
        // current tracks, and tracks that are missing from the map get a null path.
        if (observable instanceof StoryContentProviderMapper) {
            if (data != null && data instanceof HashMap) {
                downloadStoryM = (HashMap<String, String>) data;
                if (trackList != null) {
                    for (Track track : trackList) {
                        if (downloadStoryM.containsKey(track.getId())) {
                            track.setDownloadSavePath(downloadStoryM.get(track.getId()));
                        } else {
                            track.setDownloadSavePath(null);
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends progress once and does not repost, unlike updatePositionRunnable.
     */
    Runnable seekProgressRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (RemotePlaybackService.this) {
                int num = callbackList.beginBroadcast();
                for (int i = 0; i < num; i++) {
                    try {
                        callbackList.getBroadcastItem(i).playProgress(playback.getCurrentStreamPosition(), playback.getDuration());

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                callbackList.finishBroadcast();
            }
        }
    };


    void showNotification(Track track, int playbackState) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // A null track removes the notification; it uses the same id as notify, so the
        // notification for that id goes away.
        if (track == null) {
            notificationManager.cancel(6537);
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // Builds the control notification from a custom layout that holds the title and the
        // previous, play or pause, and next buttons.
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.story_play_control);
        view.setTextViewText(R.id.titleTextView, track.getName());
        // 3: playing
        if (playbackState == 3) {
            // While playing, the centre button shows pause and sends CMD_PAUSE; in every other
            // state it shows play and sends CMD_PLAY.
            view.setImageViewResource(R.id.controlButton, R.drawable.ic_pause);
            Intent pauseIntent = new Intent(getApplicationContext(), RemotePlaybackService.class);
            pauseIntent.putExtra(RemotePlaybackService.EXTRA_CMD_NAME, RemotePlaybackService.CMD_PAUSE);
            // Each button uses its own request code (272 to 277). These PendingIntents differ only
            // in extras, and with a shared code FLAG_UPDATE_CURRENT would make them one intent
            // carrying the last command's extras. Android 12 and later refuse a PendingIntent that is
            // not marked mutable or immutable.
            view.setOnClickPendingIntent(R.id.controlButton, PendingIntent.getService(getApplicationContext(), 16 * 17, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            view.setImageViewResource(R.id.controlButton, R.drawable.ic_play);
            Intent playIntent = new Intent(getApplicationContext(), RemotePlaybackService.class);
            playIntent.putExtra(RemotePlaybackService.EXTRA_CMD_NAME, RemotePlaybackService.CMD_PLAY);
            view.setOnClickPendingIntent(R.id.controlButton, PendingIntent.getService(getApplicationContext(), 16 * 17 + 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Next and previous buttons are set on every call, whatever the state.
        Intent nextIntent = new Intent(getApplicationContext(), RemotePlaybackService.class);
        nextIntent.putExtra(RemotePlaybackService.EXTRA_CMD_NAME, RemotePlaybackService.CMD_NEXT);
        view.setOnClickPendingIntent(R.id.nextButton, PendingIntent.getService(getApplicationContext(), 16 * 17 + 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Intent preIntent = new Intent(getApplicationContext(), RemotePlaybackService.class);
        preIntent.putExtra(RemotePlaybackService.EXTRA_CMD_NAME, RemotePlaybackService.CMD_PRE);
        view.setOnClickPendingIntent(R.id.previousButton, PendingIntent.getService(getApplicationContext(), 16 * 17 + 3, preIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The notification is ongoing and uses maximum priority, so it stays at the top and cannot
        // be swiped away.
        builder.setContent(view).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_MAX).setOngoing(true).setSmallIcon(R.drawable.list_cover_default01);
        Notification notification = builder.build();
        // If the notification is dismissed anyway, the delete intent pauses playback.
        Intent cancelIntent = new Intent(getApplicationContext(), RemotePlaybackService.class);
        cancelIntent.putExtra(RemotePlaybackService.EXTRA_CMD_NAME, RemotePlaybackService.CMD_PAUSE);
        notification.deleteIntent = PendingIntent.getService(getApplicationContext(), 16 * 17 + 4, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            PackageManager pm = getPackageManager();
            // Finds this package's launcher activity, and the first match is used so that tapping
            // the notification opens the app. If the lookup fails, contentIntent stays unset but
            // the notification is still posted.
            List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(getPackageName()), 0x20000);
            if (apps != null && apps.size() != 0) {
                ResolveInfo ri = apps.get(0);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 16 * 17 + 5, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This assignment replaces every flag the builder set with just FLAG_NO_CLEAR, which keeps
        // "clear all" from removing the notification.
        notification.flags = Notification.FLAG_NO_CLEAR;
        // Each call reuses the same id, so the newest notification replaces the previous one.
        notificationManager.notify(6537, notification);
    }
}
