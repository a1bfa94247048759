package com.zentezo.hbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The README's start: plays the host's part under Robolectric. It launches SplashScreenActivity, lets the
 * looper run until the screen settles, prints the screen, then carries out the steps of -Dsteps
 * (separated by ';'): "type:id=text", "click:id-or-text", "drawer:title", "menu:title", "back".
 * The tests use the same host to walk the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWalk {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private String lastToast;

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
        launch(new Intent(app(), SplashScreenActivity.class));
        settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    void launch(Intent intent) {
        if (intent.getComponent() == null) {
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

    @SuppressWarnings("unchecked")
    private boolean hostStep() {
        boolean busy = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            launch(intent);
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
            ((TextView) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (verb.equals("click")) {
            View v = find(arg);
            if (v == null) throw new IllegalArgumentException("no view " + arg);
            v.performClick();
        } else if (verb.equals("drawer")) {
            Menu menu = ((NavigationView) top().findViewById(R.id.nav_view)).getMenu();
            menu.performIdentifierAction(item(menu, arg).getItemId(), 0);
        } else if (verb.equals("menu")) {
            Menu menu = toolbar(top().getWindow().getDecorView()).getMenu();
            menu.performIdentifierAction(item(menu, arg).getItemId(), 0);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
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
        for (View root : roots()) {
            int id = app().getResources().getIdentifier(idOrText, "id", app().getPackageName());
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) v = byText(root, idOrText);
            if (v != null) return v;
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return clickable(found);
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
}
