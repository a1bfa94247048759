/*
 * Checks that the seeded user can log in from the first screen and reach the main screen with
 * their name in the drawer. main() is the lookup the other tests use to reach the main activity.
 */
package com.zentezo.hbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    final AppWalk host = new AppWalk();

    static ZentezoMainActivity main(AppWalk host) {
        // Scans the stack from the top down, so the newest main activity is returned; gives null
        // when none is on the stack.
        for (int i = host.stack.size() - 1; i >= 0; i--) {
            Activity a = host.stack.get(i).get();
            if (a instanceof ZentezoMainActivity) return (ZentezoMainActivity) a;
        }
        return null;
    }

    @Test
    public void seededUserLogsInFromTheLoginScreenAndReachesTheMainScreen() {
        host.start();
        assertTrue(host.top() instanceof SplashScreenLogin);
        host.step("type:input_email=tess@example.com");
        host.step("type:input_password=secret1");
        host.step("click:Login");

        ZentezoMainActivity main = main(host);
        assertEquals("Tess Tester", PrefUtils.getCurrentUser(main).getName());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Tess Tester", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtUserName)).getText().toString());
        assertTrue(nav.getMenu().size() >= 8);
    }
}
