/*
 * Static helpers shared across the app. A private SharedPreferences file holds the current user as
 * JSON and the remember-me flag. Public static lists act as an in-memory cache of server data such
 * as packages, images, categories and provinces, which other classes fill and read. Lookups over
 * those lists return fallback objects built from "{}" instead of null, except getImageItem. The
 * remaining methods cover query encoding for requests, dialogs and snackbars, HTML parsing,
 * distance text from the last known location, downscaled bitmap decoding and a running-service
 * check.
 */
package com.zentezo.hbs;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefUtils {
    private static final String PREFS = "zentezo_prefs";

    /**
     * Shared mutable caches; their contents are whatever other classes last put into them.
     */
    public static ArrayList<ImageItem> APP_IMAGES = new ArrayList<>();
    public static ArrayList<PackageItem> PACKAGE_LIST = new ArrayList<>();
    public static ArrayList<RadioItem> RADIO_LIST = new ArrayList<>();
    public static ArrayList<CategoryItem> MAINCATEGORY = new ArrayList<>();
    public static ArrayList<SubCategoryItem> SUBCATEGORYLIST = new ArrayList<>();
    public static ArrayList<ProvinceItem> PROVINCELIST = new ArrayList<>();
    public static ArrayList<CategoryItem> NOTIFICATIONSELECT = new ArrayList<>();
    public static String PROMO_ICON_IMAGE = "";
    public static HelpItem HELPANDINFO = new HelpItem("{}");
    /**
     * Last known device location, null until assigned elsewhere; calculateDistance blanks its
     * output while it is null.
     */
    public static Location mLastLocation;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static UserProf getCurrentUser(Context context) {
        // When nothing is stored, the user is built from an empty JSON object rather than returned
        // as null.
        return new UserProf(prefs(context).getString("current_user", "{}"));
    }

    public static void setCurrentUser(UserProf userProf, Context context) {
        prefs(context).edit().putString("current_user", userProf.toJson()).apply();
    }

    public static void setRememberMe(boolean rememberMe, Context context) {
        prefs(context).edit().putBoolean("remember_me", rememberMe).apply();
    }

    public static boolean isRememberMe(Context context) {
        return prefs(context).getBoolean("remember_me", false);
    }

    public static PlaceItem getLastPlace(Context context) {
        String json = prefs(context).getString("last_place", null);
        // Null when no place has been stored under "last_place".
        return json == null ? null : new PlaceItem(json);
    }

    public static String getloginLocationData(String locationData, Location location) {
        // A null location returns the input string unchanged.
        if (location == null)
            return locationData;
        JSONObject object;
        try {
            object = new JSONObject(locationData);
        } catch (Exception e) {
            // Unparsable or null input is replaced by an empty object, so lat and lng are still
            // written.
            object = new JSONObject();
        }
        try {
            // put overwrites existing keys; input {"a":1} with location 10.5, 20.25 gives
            // {"a":1,"lat":10.5,"lng":20.25}.
            object.put("lat", location.getLatitude());
            object.put("lng", location.getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static PackageItem getPackageItemById(int id) {
        for (PackageItem item : PACKAGE_LIST) {
            if (item.getId() == id)
                return item;
        }
        // An unknown id yields a package built from an empty object, so callers such as the
        // priority comparator never receive null.
        return new PackageItem("{}");
    }

    public static ImageItem getImageItem(String name) {
        for (ImageItem item : APP_IMAGES) {
            // Matching is case-insensitive and the first match wins. Unlike getAppSettingByName,
            // this returns null when nothing matches.
            if (item.getName().equalsIgnoreCase(name))
                return item;
        }
        return null;
    }

    public static ImageItem getAppSettingByName(String name) {
        ImageItem item = getImageItem(name);
        return item != null ? item : new ImageItem("{}");
    }

    public static String getQuery(List<? extends Pair> params) {
        // Builds a form-urlencoded body. Pairs are joined by & in list order, keys and values are
        // UTF-8 encoded, and null values are sent as empty. For example, [("email","a
        // b@c"),("password",null)] gives "email=a+b%40c&password=".
        StringBuilder result = new StringBuilder();
        try {
            for (Pair pair : params) {
                if (result.length() > 0)
                    result.append("&");
                result.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.second == null ? "" : String.valueOf(pair.second), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed by Java, so this branch is not expected to run; if it
            // did, the partial string built so far would be returned.
            e.printStackTrace();
        }
        return result.toString();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // The OK button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showHelpAlertDialog(Context context, String title, String content) {
        showAlertDialog(context, title, content);
    }

    public static void showSnakeForErrororSuccess(View view, String message, boolean isSuccess) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // snackbar_text is the Material library's message view inside the snackbar; recoloring it
        // marks success in green and failure in red.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(isSuccess ? Color.GREEN : Color.RED);
        snackbar.show();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // API 24 and later take the flags overload; FROM_HTML_MODE_LEGACY matches the behavior of
        // the older single-argument call below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    public static void calculateDistance(Context context, TextView textView, PlaceItem placeItem) {
        if (mLastLocation == null) {
            textView.setText("");
            return;
        }
        float[] results = new float[1];
        // Writes the distance in metres into results[0].
        Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                placeItem.getLat(), placeItem.getLng(), results);
        // Converts metres to kilometres with two decimals, so 1534.7 m shows as "1.53 km".
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        textView.setText(String.format(Locale.US, "%.2f km", results[0] / 1000));
    }

    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        // Doubles the sample size until both sides fit within 1024: a 4000x3000 image goes through
        // 1, 2 and then 4, giving about 1000x750. For an unreadable file the size is -1, so the
        // loop never runs and the second decode returns null.
        while (options.outWidth / scale > 1024 || options.outHeight / scale > 1024)
            scale *= 2;
        // Fresh options turn inJustDecodeBounds off again so real pixels are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names of the running services; on Android 8.0 and later this call only
        // reports the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
}
