package com.elrotro.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Player events from RemotePlaybackService to its clients. A plain Binder interface (the build
 * has no AIDL compiler); the service runs in the app's own process, so the binder is always local.
 */
public interface AIDLCallback extends IInterface {
    void onCompletion() throws RemoteException;

    void playProgress(int position, int duration) throws RemoteException;

    void onPlaybackStatusChanged(String mediaId, int state) throws RemoteException;

    void onError(String error) throws RemoteException;

    void setCurrentMediaId(String mediaId) throws RemoteException;

    abstract class Stub extends Binder implements AIDLCallback {
        static final String DESCRIPTOR = "com.elrotro.media.AIDLCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
