package com.elrotro.media.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.elrotro.media.AIDLCallback;
import com.elrotro.media.AIDLPlayback;
import com.elrotro.media.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of RemotePlaybackService: starts and binds it, sends the commands, and hands the service's
 * events to the added callbacks on the main thread. Commands given before the bind completes are
 * kept and sent once it does.
 */
public class MTPlayerManager {
    private static MTPlayerManager instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<Playback.Callback> callbacks = new CopyOnWriteArrayList<>();
    private final List<Command> pending = new ArrayList<>();
    private AIDLPlayback playback;

    interface Command {
        void run(AIDLPlayback playback) throws RemoteException;
    }

    private final AIDLCallback.Stub serviceCallback = new AIDLCallback.Stub() {
        @Override
        public void onCompletion() {
            post(new Runnable() {
                @Override public void run() {
                    for (Playback.Callback c : callbacks) c.onCompletion();
                }
            });
        }

        @Override
        public void playProgress(final int position, final int duration) {
            post(new Runnable() {
                @Override public void run() {
                    for (Playback.Callback c : callbacks) c.updatePosition(position, duration);
                }
            });
        }

        @Override
        public void onPlaybackStatusChanged(final String mediaId, final int state) {
            post(new Runnable() {
                @Override public void run() {
                    for (Playback.Callback c : callbacks) c.onPlaybackStatusChanged(mediaId, state);
                }
            });
        }

        @Override
        public void onError(final String error) {
            post(new Runnable() {
                @Override public void run() {
                    for (Playback.Callback c : callbacks) c.onError(error);
                }
            });
        }

        @Override
        public void setCurrentMediaId(final String mediaId) {
            post(new Runnable() {
                @Override public void run() {
                    for (Playback.Callback c : callbacks) c.setCurrentMediaId(mediaId);
                }
            });
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            List<Command> queued;
            synchronized (pending) {
                playback = AIDLPlayback.Stub.asInterface(service);
                queued = new ArrayList<>(pending);
                pending.clear();
            }
            try {
                playback.registerCallback(serviceCallback);
                for (Command command : queued) {
                    command.run(playback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (pending) {
                playback = null;
            }
        }
    };

    private MTPlayerManager(Context context) {
        Intent intent = new Intent(context, RemotePlaybackService.class);
        // Started as well as bound, so that playback outlives the screens that bind it.
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static MTPlayerManager getInstance(Context context) {
        synchronized (MTPlayerManager.class) {
            if (instance == null) {
                instance = new MTPlayerManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void send(Command command) {
        AIDLPlayback bound;
        synchronized (pending) {
            bound = playback;
            if (bound == null) {
                pending.add(command);
                return;
            }
        }
        try {
            command.run(bound);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addCallbacks(Playback.Callback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallbacks(Playback.Callback callback) {
        callbacks.remove(callback);
    }

    public Track getCurTack() {
        try {
            return playback != null ? playback.getCurTrack() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public int getStatus() {
        try {
            return playback != null ? playback.getStatus() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public boolean isPlaying() {
        try {
            return playback != null && playback.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    public void play() {
        send(new Command() {
            @Override public void run(AIDLPlayback p) throws RemoteException { p.play(); }
        });
    }

    public void pause() {
        send(new Command() {
            @Override public void run(AIDLPlayback p) throws RemoteException { p.pause(); }
        });
    }

    public void play(final List<Track> trackList, final int index) {
        send(new Command() {
            @Override public void run(AIDLPlayback p) throws RemoteException { p.playList(trackList, index); }
        });
    }

    public void playNext() {
        send(new Command() {
            @Override public void run(AIDLPlayback p) throws RemoteException { p.playNext(); }
        });
    }

    public void playPre() {
        send(new Command() {
            @Override public void run(AIDLPlayback p) throws RemoteException { p.playPre(); }
        });
    }

    public void seekTo(final int position) {
        send(new Command() {
            @Override public void run(AIDLPlayback p) throws RemoteException { p.seekTo(position); }
        });
    }
}
