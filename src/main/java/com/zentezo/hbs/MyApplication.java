/*
 * Application class that keeps itself and the device's ANDROID_ID in static fields, for code that
 * has no Context.
 */
package com.zentezo.hbs;

import android.provider.Settings;

import com.quickblox.sample.core.CoreApp;

public class MyApplication extends CoreApp {
    private static MyApplication mInstance;
    public static String deviceId;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Forwards to the receiver's static field, replacing any earlier listener.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
