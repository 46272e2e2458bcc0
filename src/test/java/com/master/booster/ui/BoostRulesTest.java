/*
 * Checks rules shared by the boost and battery saver screens. These are which running apps
 * loadRunningAppList keeps and how it splits the memory in use among them, what both screens do
 * when usage access is missing, and the five-minute window in which each screen shows its last
 * result instead of scanning. Every test starts from the Maps and Chat apps that setUp registers
 * through RunningApps.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.util.AppInfo;
import app.util.AppManager;
import app.util.AppPreferences;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningApps.Kills.class, RunningApps.UidStats.class})
public class BoostRulesTest {
    @Before
    public void setUp() throws Exception {
        RunningApps.mapsAndChat();
    }

    @Test
    public void runningListLeavesOutSystemUnknownAndOwnAppsAndSharesTheMemoryInUseAmongTheRest() throws Exception {
        RunningApps.grantUsageAccess(true);
        // Play services, Ext services and a package seen only in usage records are added, yet none
        // of them may appear in the result.
        RunningApps.add("com.google.android.gms", "Play services", 10104, 5);
        RunningApps.add("android.ext.services", "Ext services", 10105, 5);
        RunningApps.usedRecently("com.example.uninstalled", System.currentTimeMillis());
        List<String> rows = new ArrayList<>();
        // Each kept app carries its share of memory in KB; rows record name and memory in list
        // order.
        for (AppInfo app : AppManager.getInstance(RunningApps.context()).loadRunningAppList(RunningApps.context())) {
            rows.add(app.appName + " " + app.memory);
        }
        // KB: 3/4 and 1/4 of the 400 MB in use
        assertEquals("[Maps 307200, Chat 102400]", rows.toString());
    }

    @Test
    public void withoutUsageAccessBoostAndBatterySaverCloseWhenSettingsReturns() {
        RunningApps.grantUsageAccess(false);
        for (Class<? extends Activity> screen : new Class[]{PhoneBoostActivity.class, BatterySaverActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Without usage access, each screen's first start-for-result is the system's usage
            // access settings page.
            Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
            // Coming back from settings with RESULT_OK while access is still off must close the
            // screen.
            shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void withinFiveMinutesOfTheLastRunBoostAndBatterySaverShowItsResultInsteadOfScanning() throws Exception {
        RunningApps.grantUsageAccess(true);
        long now = System.currentTimeMillis();
        AppPreferences.getInstance().setSelectedCount(4);
        // 4 × 60_000 = 240000 ms ago is inside five minutes, so the stored counts 4 and 6 are
        // shown instead of a scan.
        AppPreferences.getInstance().setLastScanTime(now - 4 * 60_000);
        AppSettings.getInstance().setSavedAppCount(6);
        AppSettings.getInstance().setLastBatterySaveTime(now - 4 * 60_000);
        Activity boost = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        assertEquals(View.VISIBLE, boost.findViewById(R.id.boostFinishLayout).getVisibility());
        assertEquals("4 " + boost.getString(R.string.apps), ((TextView) boost.findViewById(R.id.boosted)).getText().toString());
        // While the stored result shows, the boost button stays disabled.
        assertFalse(boost.findViewById(R.id.boostBtn).isEnabled());
        Activity saver = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        assertEquals(View.VISIBLE, saver.findViewById(R.id.save_battery_finish_layout).getVisibility());
        assertEquals("6 " + saver.getString(R.string.apps), ((TextView) saver.findViewById(R.id.apps_num)).getText().toString());

        // 6 × 60_000 = 360000 ms is past five minutes, so both screens scan again and list the two
        // apps from setUp.
        AppPreferences.getInstance().setLastScanTime(now - 6 * 60_000);
        AppSettings.getInstance().setLastBatterySaveTime(now - 6 * 60_000);
        boost = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        assertEquals(2, PhoneBoostTest.loadedList(boost, R.id.appListView).getChildCount());
        saver = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        assertEquals(2, PhoneBoostTest.loadedList(saver, R.id.app_list).getChildCount());
    }
}
