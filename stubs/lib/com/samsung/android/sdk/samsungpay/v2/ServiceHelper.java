// Stand-in for the wallet SDK's ServiceHelper (the wallet app and its SDK can't be had here):
// binds the wallet's service through Context.bindService and hands its binder on.
package com.samsung.android.sdk.samsungpay.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceHelper {

    public interface ServiceCallback {
        void onReceived(IBinder binder);

        void onFailed(BindingResult result);
    }

    public enum BindingResult {
        BIND_FAILED
    }

    private final Context context;
    private String servicePackage;
    private IBinder serviceBinder;
    private ServiceConnection connection;

    public ServiceHelper(Context context) {
        this.context = context;
    }

    public void setServicePackage(String servicePackage) {
        this.servicePackage = servicePackage;
    }

    public void createService(final ServiceCallback callback, String serviceClass) {
        unbindService();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                serviceBinder = binder;
                callback.onReceived(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceBinder = null;
            }
        };
        Intent intent = new Intent();
        if (servicePackage == null || !context.bindService(
                intent.setClassName(servicePackage, serviceClass), connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            callback.onFailed(BindingResult.BIND_FAILED);
        }
    }

    public void unbindService() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        serviceBinder = null;
    }

    public boolean isValidServiceBinder() {
        return serviceBinder != null && serviceBinder.isBinderAlive();
    }

    public IBinder getServiceBinder() {
        return serviceBinder;
    }
}
