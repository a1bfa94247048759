// Stand-in for the QuickBlox SDK's device id helper.
package com.quickblox.core.helper;

import android.content.Context;
import android.provider.Settings;

public class Utils {
    public static String generateDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
