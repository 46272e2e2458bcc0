/*
 * Checks the launch path. The test runs under the app's own Application class, and the splash
 * screen opens MainActivity after a delay between 1.9 and 2.1 seconds, then finishes itself. The
 * main screen opened by that intent shows three tabs.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensMainActivityWithThreeTabsAfterTwoSeconds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BoostApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1900 ms nothing has started yet, and another 200 ms (2100 in all) must bring the
        // start, which pins the delay between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building MainActivity from the splash's own intent starts it as the splash would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tab_bar);
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.tools), tabs.getTabAt(1).getText().toString());
    }
}
