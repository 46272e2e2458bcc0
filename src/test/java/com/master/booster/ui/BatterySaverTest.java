/*
 * Checks the battery saver end to end: the home screen's battery button opens the saver, the saver
 * lists three running apps, the user unticks one, and save power stops the rest. Afterwards the
 * test checks which packages were stopped, the finish screen's count and the two figures stored in
 * AppSettings.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningApps.Kills.class, RunningApps.UidStats.class})
public class BatterySaverTest {
    @Before
    public void setUp() throws Exception {
        RunningApps.mapsAndChat();
        // Game joins the two apps set up by mapsAndChat, so the saver's list starts with three
        // rows.
        RunningApps.add("com.example.game", "Game", 10103, 2);
        RunningApps.grantUsageAccess(true);
    }

    @Test
    public void savePowerStopsTheSelectedAppsAndStoresTheCounters() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.battery_save_button).performClick();
        // The home button only starts the saver, so the test builds BatterySaverActivity from the
        // intent the home screen sent.
        BatterySaverActivity saver = Robolectric.buildActivity(BatterySaverActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = PhoneBoostTest.loadedList(saver, R.id.app_list);
        assertEquals("3", ((TextView) saver.findViewById(R.id.apps)).getText().toString());
        assertEquals("Game 133.3MB", PhoneBoostTest.row(list, 1, R.id.tv_app_name, R.id.tv_memory));
        // Row 1 is Game; clicking it unticks it, so Game is left out of the apps that save_power
        // stops.
        list.getChildAt(1).performClick();
        assertFalse(PhoneBoostTest.checked(list, 1, R.id.app_check_image));

        saver.findViewById(R.id.save_power).performClick();
        // the rows slide out, then each selected app's icon comes in while it is stopped, a second apart
        View finish = saver.findViewById(R.id.save_battery_finish_layout);
        RunningApps.drawUntil(list, () -> finish.getVisibility() == View.VISIBLE);

        // Only the two ticked apps were stopped; sorting keeps the check independent of the order
        // they were stopped in.
        assertEquals(Arrays.asList("com.example.chat", "com.example.maps"), RunningApps.sorted(RunningApps.killed));
        assertEquals("2 " + saver.getString(R.string.apps), ((TextView) finish.findViewById(R.id.apps_num)).getText().toString());
        // The run stores two saved apps and counts one battery-save run.
        assertEquals(2, AppSettings.getInstance().getSavedAppCount());
        assertEquals(1, AppSettings.getInstance().getBatterySaveCount());
    }
}
