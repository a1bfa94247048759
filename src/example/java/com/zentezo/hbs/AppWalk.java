package com.zentezo.hbs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The README's start: plays the host's part under Robolectric. It launches SplashScreenActivity, lets the
 * looper run until the screen settles, prints the screen, then carries out the steps of -Dsteps
 * (separated by ';'): "type:id=text", "click:id-or-text", "drawer:title", "menu:title", "back",
 * "tap:id-or-text" (a touch, for lists that take touches), "location:lat,lng" (the device's position; location is allowed),
 * "allow" (Allow on the top screen's permission request), "choose:text" (a tap on that suggestion of the field typed into last).
 * The tests use the same host to walk the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppWalk.PendingResults.class)
public class AppWalk {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (a browser...), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private String lastToast;
    private TextView typed;

    @Test
    public void walk() {
        start();
        System.out.println(screen());
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("== " + step.trim());
            step(step.trim());
            System.out.println(screen());
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public void start() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        launch(new Intent(app(), SplashScreenActivity.class));
        settle();
    }

    /** The system's media provider as far as a camera intent reaches it (Intent's file-uri scan for apps
     *  targeting below API 30): the scan answers with the file's own uri, so the camera gets the file uri the app named. */
    public static class MediaScanner extends ContentProvider {
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    void launch(Intent intent) {
        if (intent.getComponent() == null) {
            outside.add(intent);
            System.out.println("(outside the app: " + intent + ")");
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, the started activities and services, until nothing happens for a while. */
    public void settle() {
        settleUntil(() -> false, 20000);
    }

    public boolean settleUntil(BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() | hostStep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            if (busy) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 1200) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** A background task running or a progress dialog up: the app is still waiting for an answer. */
    static boolean working() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 || d instanceof ProgressDialog && d.isShowing();
    }

    @SuppressWarnings("unchecked")
    private boolean hostStep() {
        boolean busy = working();
        Intent intent;
        List<Intent> started = new ArrayList<>();
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) started.add(0, intent); // handed out newest first
        for (Intent next : started) {
            launch(next);
            busy = true;
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            busy = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> c = stack.remove(i);
                if (wasTop) c.pause();
                c.stop().destroy();
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                busy = true;
            }
        }
        return busy;
    }

    public void step(String step) {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        if (verb.equals("back")) {
            top().onBackPressed();
        } else if (verb.equals("type")) {
            typed = (TextView) find(arg.substring(0, arg.indexOf('=')));
            typed.setText(arg.substring(arg.indexOf('=') + 1));
        } else if (verb.equals("choose")) {
            ((AutoCompleteTextView) typed).showDropDown();
            settle();
            View v = byText(((ListPopupWindow) ReflectionHelpers.getField(typed, "mPopup")).getListView(), arg);
            if (v == null) throw new IllegalArgumentException("no suggestion " + arg);
            tap(v);
        } else if (verb.equals("allow")) {
            // as Android after Allow: the permissions asked for are granted, and the screen is told so (PERMISSION_GRANTED is 0)
            ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
            if (asked == null) throw new IllegalArgumentException("no permission request");
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        } else if (verb.equals("click")) {
            View v = find(arg);
            if (v == null) throw new IllegalArgumentException("no view " + arg);
            v.performClick();
        } else if (verb.equals("tap")) {
            View v = find(arg, false);
            if (v == null) throw new IllegalArgumentException("no view " + arg);
            tap(v);
        } else if (verb.equals("location")) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(Double.parseDouble(arg.split(",")[0]));
            l.setLongitude(Double.parseDouble(arg.split(",")[1]));
            l.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        } else if (verb.equals("drawer") && arg.isEmpty()) {
            ((DrawerLayout) top().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        } else if (verb.equals("drawer")) {
            Menu menu = ((NavigationView) top().findViewById(R.id.nav_view)).getMenu();
            menu.performIdentifierAction(item(menu, arg).getItemId(), 0);
        } else if (verb.equals("menu")) {
            Menu menu = toolbar(top().getWindow().getDecorView()).getMenu();
            menu.performIdentifierAction(item(menu, arg).getItemId(), 0);
        } else if (verb.equals("pick")) {
            pick(arg);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    /** Answers the top screen's last request for a picture or file as Android would: a camera writes a small JPEG to
     * its EXTRA_OUTPUT, a picker hands back the file uri of a small JPEG named name. Returns that file. */
    public File pick(String name) {
        ShadowActivity.IntentForResult asked = null, next;
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null)
            if (next.requestCode >= 0) asked = next;
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = out != null ? new File(out.getPath()) : new File(app().getCacheDir(), name);
        try {
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            img.setRGB(5, 5, 0xff0000);
            ImageIO.write(img, "jpg", file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, out != null ? null : new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** A finger down and up on the middle of the view. */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++)
            if (String.valueOf(menu.getItem(i).getTitle()).equalsIgnoreCase(title)) return menu.getItem(i);
        throw new IllegalArgumentException("no menu item " + title);
    }

    static Toolbar toolbar(View v) {
        if (v instanceof Toolbar) return (Toolbar) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    /** A view of the shown dialog, else of the top screen, by id name or by its text. */
    public View find(String idOrText) {
        return find(idOrText, true);
    }

    View find(String idOrText, boolean clickable) {
        for (View root : roots()) {
            int id = app().getResources().getIdentifier(idOrText, "id", app().getPackageName());
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) v = byText(root, idOrText);
            if (v != null) return clickable ? clickable(v) : v;
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static View clickable(View v) {
        View c = v;
        while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
        return c != null && c.isClickable() ? c : v;
    }

    List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The texts and ids of the views on screen, the shown dialog first, then a new toast. */
    public String screen() {
        StringBuilder out = new StringBuilder("-- " + (top() == null ? "(no screen)" : top().getClass().getSimpleName()) + "\n");
        for (View root : roots()) print(root, 0, out);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) out.append("toast: ").append(toast).append('\n');
        lastToast = toast;
        return out.toString();
    }

    private void print(View v, int depth, StringBuilder out) {
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? name(v.getId()) : null;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(v.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null && text.length() > 0) out.append(" \"").append(text).append('"');
            out.append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), depth + 1, out);
    }

    private String name(int id) {
        try {
            return app().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The system's part of Activity.createPendingResult, which Robolectric's activity manager leaves null: what is
     *  sent through it reaches the activity's onActivityResult with the sender's code. Test classes name it in @Config. */
    @Implements(Activity.class)
    public static class PendingResults extends ShadowActivity {
        private final Map<Integer, PendingIntent> results = new HashMap<>();

        @Implementation
        protected PendingIntent createPendingResult(final int requestCode, final Intent data, int flags) {
            if (!results.containsKey(requestCode)) {
                String action = "host.result." + System.identityHashCode(realActivity) + "." + requestCode;
                realActivity.getApplication().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent sent) {
                        internalCallDispatchActivityResult(null, requestCode, getResultCode(), new Intent(data).putExtras(sent));
                    }
                }, new IntentFilter(action));
                results.put(requestCode, PendingIntent.getBroadcast(realActivity, requestCode, new Intent(action), flags | PendingIntent.FLAG_MUTABLE));
            }
            return results.get(requestCode);
        }
    }
}
