/*
 * Tests how MainActivity starts and leaves: actions from notifications sending it to their
 * screens, the home-screen shortcut requested only once, and two back presses going through
 * BackAnimActivity. setUp calls freshStart before each test. startApp and assertOpened are public
 * static helpers: the launcher's start through SplashActivity, and a check of the screen an
 * activity opened next.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * AppPreferences keeps its store in a static; each test's new application needs a new one.
     * Frames run as the test moves the clock, not by themselves while the looper idles.
     */
    public static void freshStart() throws Exception {
        ShadowChoreographer.setPaused(true);
        Field instance = AppPreferences.class.getDeclaredField("instance");
        // Reflection sets the static instance field to null, so the next getInstance builds a
        // store for the current application.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The launcher's way in: SplashActivity, then the MainActivity it opens after 2 s. */
    public static MainActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2100 ms moves the clock past the splash's 2-s delay, so its start of MainActivity has
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Another 100 ms lets what MainActivity queued on start run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** The screen the activity started next is {@code type}, declared so that it opens. */
    public static void assertOpened(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // resolveActivity returns null for an activity the manifest does not declare, so this
        // fails for such a screen.
        assertNotNull(from.getPackageManager().resolveActivity(next, 0));
    }

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    private static MainActivity startWithAction(String suffix) {
        Application app = RuntimeEnvironment.getApplication();
        // The action is the package name plus a suffix, for example the package name followed by
        // ".BOOST_CLEAN".
        Intent intent = new Intent(app, MainActivity.class).setAction(app.getPackageName() + suffix);
        // a notification's action is handled as MainActivity is created
        return Robolectric.buildActivity(MainActivity.class, intent).create().get();
    }

    @Test
    public void notificationActionsOpenTheirScreens() {
        assertOpened(startWithAction(".BOOST_CLEAN"), CleanActivity.class);
        assertOpened(startWithAction(".BOOST_MEMBOOST"), PhoneBoostActivity.class);
        assertOpened(startWithAction(".BOOST_CPUCOOL"), CpuCoolActivity.class);
        assertOpened(startWithAction(".BOOST_NOTIFICATION"), NotificationManagerActivity.class);
        MainActivity main = startWithAction(".BOOST_MAIN");
        // The main action opens nothing else and keeps the first page, index 0.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem());
    }

    @Test
    public void shortcutIsRequestedOnceAndItsTimeStored() {
        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        startApp();
        long stored = AppPreferences.getInstance(app).getShortcutTime();
        // The stored time lies between the clock before the start and now.
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Both ways of adding a shortcut are counted: the pinned shortcut and the launcher's
        // install broadcast.
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(1, installShortcutBroadcasts(app));

        // A second start leaves the time and both counts unchanged, so the request is not made
        // again once a time is stored.
        startApp();
        assertEquals(stored, AppPreferences.getInstance(app).getShortcutTime());
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(1, installShortcutBroadcasts(app));
    }

    private static int installShortcutBroadcasts(Application app) {
        // Counts sent broadcasts whose action is the launcher's install-shortcut action.
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) count++;
        }
        return count;
    }

    @Test
    public void backTwiceOpensBackAnimationWhichFinishesAfterIt() {
        MainActivity main = startApp();
        // The welcome dialog from the first start is approved before back is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.welcome_btn_approve).performClick();
        main.onBackPressed();
        // The first press only warns with a toast and keeps the activity open.
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // The second press opens BackAnimActivity and finishes MainActivity.
        main.onBackPressed();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BackAnimActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        BackAnimActivity anim = Robolectric.buildActivity(BackAnimActivity.class, next).setup().get();
        // At 1.9 s the animation screen is still open; by 2.1 s it has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(anim.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(anim.isFinishing());
    }
}
