/*
 * Tests the CPU cooler screen under Robolectric: reading the temperature from thermal zone files,
 * listing running apps, killing the ticked ones on cool-down, storing the temperature and its
 * drop, and the five-minute window in which the cooled result is shown again. setUp registers
 * three apps with RunningApps and saves the sensor fields of the SystemMonitor singleton.
 * sensorReads then points those fields at temporary files, and restoreSensors puts the saved
 * values back after each test, so one test's zones never reach the next. The drop is measured
 * against samples put into the TemperatureHistory singleton.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.util.CoolerPrefs;
import app.util.CpuTempProvider;
import app.util.GlobalPrefs;
import app.util.MemoryBoostManager;
import app.util.ServiceLocator;
import app.util.SystemMonitor;
import app.util.TemperatureHistory;

/**
 * Robolectric uses RunningApps.Kills and RunningApps.UidStats as shadows for every test here;
 * RunningApps.killed, checked below, is where the cool-down's kills are read from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningApps.Kills.class, RunningApps.UidStats.class})
public class CpuCoolTest {
    // Holds the zone files written by sensorReads; JUnit deletes the folder after each test.
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    // Values of SystemMonitor's sensorPaths and sensorIndex before the test, read by reflection in
    // setUp and written back in restoreSensors.
    private String[] sensorPaths;
    private int sensorIndex;

    @Before
    public void setUp() throws Exception {
        RunningApps.freshStart();
        // Three running apps, which is why the cooler's app count reads 3.
        RunningApps.add("com.example.maps", "Maps", 10101, 3);
        RunningApps.add("com.example.chat", "Chat", 10102, 1);
        RunningApps.add("com.example.game", "Game", 10103, 2);
        sensorPaths = ReflectionHelpers.getField(SystemMonitor.getInstance(), "sensorPaths");
        sensorIndex = ReflectionHelpers.getField(SystemMonitor.getInstance(), "sensorIndex");
    }

    @After
    public void restoreSensors() {
        ReflectionHelpers.setField(SystemMonitor.getInstance(), "sensorPaths", sensorPaths);
        ReflectionHelpers.setField(SystemMonitor.getInstance(), "sensorIndex", sensorIndex);
    }

    /** The thermal zones SystemMonitor looks at, in order, each reading millidegrees as under /sys/class/thermal. */
    private void sensorReads(String... millidegrees) throws Exception {
        String[] zones = new String[millidegrees.length];
        for (int i = 0; i < zones.length; i++) {
            // One new file per reading, holding the number and a newline, so zone order follows
            // argument order.
            File zone = dir.newFile();
            Files.write(zone.toPath(), (millidegrees[i] + "\n").getBytes());
            zones[i] = zone.getPath();
        }
        ReflectionHelpers.setField(SystemMonitor.getInstance(), "sensorPaths", zones);
        ReflectionHelpers.setField(SystemMonitor.getInstance(), "sensorIndex", -1);
    }

    // Goes the user's way: the home screen's cool button, then CpuCoolActivity built from the
    // intent it started; getNextStartedActivity takes that intent off the queue, so a second call
    // would not see it again.
    private static CpuCoolActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cpu_cool_button).performClick();
        return Robolectric.buildActivity(CpuCoolActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void coolDownKillsTheSelectedAppsAndStoresTheDropShownForFiveMinutes() throws Exception {
        // Seven samples of 40 make 40 the lowest of the recent readings, so a 45 °C sensor gives a
        // 5-degree drop.
        for (int i = 0; i < 7; i++) {
            TemperatureHistory.getInstance().addSample(40.0); // the last readings
        }
        sensorReads("45000");
        CpuCoolActivity cooler = openFromHome();
        ListView list = PhoneBoostTest.loadedList(cooler, R.id.appListView);
        assertEquals("45.0°C", text(cooler.getWindow().getDecorView(), R.id.temperatureTv));
        assertEquals("3", text(cooler.getWindow().getDecorView(), R.id.appCountTv));
        // If no row is titled Chat, chat stays null and the click below fails the test.
        View chat = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_app_name).equals("Chat")) {
                chat = list.getChildAt(i);
            }
        }
        // Only Game and Maps are expected among the kills, so this tap leaves Chat out of the
        // cool-down.
        chat.performClick();

        cooler.findViewById(R.id.coolBtn).performClick();
        View finish = cooler.findViewById(R.id.coolFinishLayout);
        // the kill runs on a worker; the card then counts a second down per app and shows the drop
        RunningApps.idleUntil(() -> finish.getVisibility() == View.VISIBLE);
        // Sorted so the test does not depend on the order the worker kills in.
        assertEquals(Arrays.asList("com.example.game", "com.example.maps"), RunningApps.sorted(RunningApps.killed));
        assertEquals(45, CoolerPrefs.getTemperature());
        assertEquals(5, CoolerPrefs.getTemperatureDrop());
        // After cooling, the header shows 45 minus the 5-degree drop, 40.0°C.
        assertEquals("40.0°C", text(finish.getRootView(), R.id.temperatureTv));
        assertEquals(cooler.getString(R.string.cooler_temp_has_down, " 5.0°C"), text(finish, R.id.cooledTv));
        // the card counts down on a timer thread, then shows the drop too
        View card = cooler.findViewById(R.id.coolingLayout);
        // The unit text changes to °C only when the countdown ends, so the looper is idled until
        // then.
        RunningApps.idleUntil(() -> text(card, R.id.achieve_title_unit).equals("°C"));
        assertEquals("5.0", text(card, R.id.achieve_title_num));

        // reopened within five minutes: the cooled state, in the unit now chosen, without a scan
        GlobalPrefs.setCelsius(false);
        RunningApps.killed.clear();
        CpuCoolActivity again = openFromHome();
        assertEquals(View.VISIBLE, again.findViewById(R.id.coolFinishLayout).getVisibility());
        assertEquals("104.0°F", text(again.getWindow().getDecorView(), R.id.temperatureTv));
        assertEquals(again.getString(R.string.cooler_temp_has_down, " 9.0°F"), text(again.getWindow().getDecorView(), R.id.cooledTv));
        // No rows, since no scan runs while the cooled state is shown.
        assertEquals(0, ((ListView) again.findViewById(R.id.appListView)).getChildCount());
    }

    @Test
    public void temperatureReadingDropAndTheFiveMinuteCooledWindow() throws Exception {
        // zones under 30 °C are passed over, readings are held within 32..50 °C, and with no zone it is 35 °C
        sensorReads("25000", "61000");
        // The 25 °C zone is passed over and 61 °C is held down to the 50 °C ceiling.
        assertEquals(50f, SystemMonitor.getInstance().getCpuTemperature(), 0f);
        sensorReads("31000");
        // 31 °C is taken but raised to the 32 °C floor.
        assertEquals(32f, SystemMonitor.getInstance().getCpuTemperature(), 0f);
        sensorReads("25000");
        // With the only zone under 30 °C, none counts and 35 °C is returned.
        assertEquals(35f, SystemMonitor.getInstance().getCpuTemperature(), 0f);

        // the drop: how far a reading stands above the lowest of the six before it, never below 0
        CpuTempProvider provider = (CpuTempProvider) ServiceLocator.getInstance().getService(CpuTempProvider.class);
        // Six earlier samples whose lowest is 41; a 46 °C reading then gives 46 − 41 = 5.
        for (double reading : new double[]{44, 41, 43, 42, 45, 44}) {
            TemperatureHistory.getInstance().addSample(reading);
        }
        sensorReads("46000");
        // refresh is called after each sensorReads so the provider takes the new reading before
        // getTemperatureDrop.
        provider.refresh();
        assertEquals(5.0, provider.getTemperatureDrop(), 0);
        sensorReads("40000");
        provider.refresh();
        // 40 is below the lowest sample, 41, and the negative difference is reported as 0.
        assertEquals(0.0, provider.getTemperatureDrop(), 0);

        // cooled: strictly within five minutes after the last cool-down, never before the first
        long now = System.currentTimeMillis();
        // No cool time has been stored yet in this test, so the window is closed.
        assertFalse(MemoryBoostManager.getInstance().isCooling());
        CoolerPrefs.setLastCoolTime(now - 4 * 60_000);
        assertTrue(MemoryBoostManager.getInstance().isCooling());
        // Five minutes and one second ago falls outside the window.
        CoolerPrefs.setLastCoolTime(now - 5 * 60_000 - 1000);
        assertFalse(MemoryBoostManager.getInstance().isCooling());
    }
}
