/*
 * Drives the settings screen as a user reaches it. A MainActivity is started, its me tab is
 * selected and the settings row is clicked, and the intent that click starts is used to build
 * MenuActivity. The tests then flip the notification switch, choose a language and choose a
 * temperature unit. Each choice is checked where it takes effect: the posted ongoing notification,
 * the locale of a restarted MainActivity, or the temperature text inside the notification layout.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.AppPreferences;
import app.util.GlobalPrefs;
import app.util.NotificationHelper;
import app.util.TemperatureHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Settings, reached from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the me tab of a started MainActivity and clicks the row; returns the started intent. */
    static Intent openFromMeTab(int rowId) {
        // setup() runs the activity through create, start, resume and visible, so the tab bar
        // exists before it is used; tab index 2 is the me tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tab_bar)).getTabAt(2).select();
        // Idling for zero ms runs only the tasks already due on the main looper, so the tab switch
        // settles without moving the clock.
        idle(0);
        // Clearing earlier starts makes the returned intent the one caused by the row click; if
        // the click starts nothing, getNextStartedActivity gives null.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MenuActivity openMenu() {
        // The settings row must launch MenuActivity, and its intent is passed on so the menu
        // starts the way the real launch would start it.
        Intent intent = openFromMeTab(R.id.settingsLayout);
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    private static Notification boostNotification(Activity a) {
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under the id NotificationHelper uses; the result is
        // null once it is cancelled or if it was never posted.
        return shadowOf(nm).getNotification(NotificationHelper.notificationId);
    }

    /** Picks a row of the settings list dialog the last click opened. */
    private static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(position).performClick();
        // 300 ms lets delayed work queued by the click run before the caller checks its effects.
        idle(300);
    }

    @Test
    public void notificationSwitchPostsAndCancelsBoostNotification() {
        // Starting disabled makes the first switch click the one that turns the notification on.
        AppPreferences.getInstance().setNotificationEnabled(false);
        MenuActivity menu = openMenu();
        Switch sw = menu.findViewById(R.id.notification_switch);
        assertFalse(sw.isChecked());

        sw.performClick();
        assertTrue(sw.isChecked());
        Notification n = boostNotification(menu);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Clicking the surrounding row toggles the same switch back off, cancels the notification
        // and stores the setting.
        menu.findViewById(R.id.notification_btn_layout).performClick();
        assertFalse(sw.isChecked());
        assertNull(boostNotification(menu));
        assertFalse(AppPreferences.getInstance().isNotificationEnabled());
    }

    @Test
    public void languageChoiceIsStoredAndAppliedAfterRestart() {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.language_layout).performClick();
        pick(1); // Deutsch, second row of LanguageNames.LANGUAGE_TABLE
        assertEquals("Deutsch", GlobalPrefs.getAppLanguage(menu, null));

        // Choosing a language restarts into MainActivity, and building it from that intent shows
        // the stored choice applied as the locale, so locale-specific strings resolve to the
        // German values.
        Intent restart = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", main.getString(R.string.current_language));
    }

    @Test
    public void temperatureUnitChangesNotificationTemperature() {
        // A single sample of 36.5 °C gives the value the notification shows; in Fahrenheit that is
        // 36.5 × 9 / 5 + 32 = 97.7.
        TemperatureHistory.getInstance().addSample(36.5);
        AppPreferences.getInstance().setNotificationEnabled(false);
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.temp_unit_layout).performClick();
        pick(1); // Fahrenheit
        assertEquals(menu.getString(R.string.fahrenheit),
                ((TextView) menu.findViewById(R.id.temp_unit)).getText().toString());

        // The switch is turned on only after the unit change, so the posted notification is built
        // with Fahrenheit.
        menu.findViewById(R.id.notification_switch).performClick(); // on
        // Inflating the notification's RemoteViews into a throwaway parent lets the test read the
        // text it displays.
        TextView temp = boostNotification(menu).contentView.apply(menu.getApplicationContext(), new FrameLayout(menu))
                .findViewById(R.id.boost_notification_cpu_temp_text);
        assertEquals("97.7°F", temp.getText().toString());
    }
}
