// Stand-in for the QuickBlox sample core's application: hands its Context to the other stand-ins.
package com.quickblox.sample.core;

import android.app.Application;

public class CoreApp extends Application {
    private static CoreApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized CoreApp getInstance() {
        return instance;
    }
}
