/*
 * ServiceConnection that publishes the bound IAlixPay interface into its ServiceBinder's service
 * field, and clears that field when the connection is lost.
 */
package com.alipay.sdk.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.app.aidl.IAlixPay;

final class ServiceBindingCallback implements ServiceConnection {
    final ServiceBinder owner;

    ServiceBindingCallback(ServiceBinder binder) {
        owner = binder;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.service = null;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The assignment happens under owner.lock, so a thread blocked waiting on that lock sees
        // the new value once it is notified.
        synchronized (owner.lock) {
            owner.service = IAlixPay.Stub.asInterface(service);
            // Wake up the thread waiting for the binding to complete
            owner.lock.notify();
        }
    }
}
