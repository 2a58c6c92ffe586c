package com.elrotro.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Commands from the clients to RemotePlaybackService. A plain Binder interface (the build has no
 * AIDL compiler); the service runs in the app's own process, so asInterface finds the local stub.
 */
public interface AIDLPlayback extends IInterface {
    void play() throws RemoteException;

    void playIndex(int index) throws RemoteException;

    void stop() throws RemoteException;

    void pause() throws RemoteException;

    void seekTo(int position) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void registerCallback(AIDLCallback callback) throws RemoteException;

    void unregisterCallback(AIDLCallback callback) throws RemoteException;

    void playList(List<Track> trackList, int startIndex) throws RemoteException;

    void playNext() throws RemoteException;

    void playPre() throws RemoteException;

    Track getCurTrack() throws RemoteException;

    int getStatus() throws RemoteException;

    abstract class Stub extends Binder implements AIDLPlayback {
        static final String DESCRIPTOR = "com.elrotro.media.AIDLPlayback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AIDLPlayback asInterface(IBinder binder) {
            return binder == null ? null : (AIDLPlayback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
