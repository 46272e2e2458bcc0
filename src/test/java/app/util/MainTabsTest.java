/*
 * Robolectric tests of the main screen. They cover the home buttons and the boost animation, the
 * used-memory percentage, the ad page flag, the tools and me tab entries, and the first-start
 * welcome dialog. Each test launches the app through startApp and then advances the main looper
 * itself with idle or idleFor, so that posted clicks, tab changes and animations actually run.
 * Helpers set the memory the ActivityManager shadow reports, read the count-up figure, and send
 * taps or clicks, asserting which activity they start.
 */
package app.util;

import static com.master.booster.ui.MainActivityTest.assertOpened;
import static com.master.booster.ui.MainActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.ui.AboutActivity;
import com.master.booster.ui.AddGameActivity;
import com.master.booster.ui.AppManagerActivity;
import com.master.booster.ui.BatterySaverActivity;
import com.master.booster.ui.CleanActivity;
import com.master.booster.ui.CpuCoolActivity;
import com.master.booster.ui.MainActivity;
import com.master.booster.ui.MainActivityTest;
import com.master.booster.ui.MenuActivity;
import com.master.booster.ui.MyDeviceStatusActivity;
import com.master.booster.ui.NotificationManagerActivity;
import com.master.booster.ui.PhoneBoostActivity;
import com.master.booster.ui.UserPlanActivity;
import com.master.booster.ui.WebViewActivity;
import com.master.booster.ui.WhiteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Before
    public void setUp() throws Exception {
        MainActivityTest.freshStart();
    }

    private static void setMemory(long totalMb, long availMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The inputs are longs, so the shift to bytes cannot overflow: 4096 << 20 is 4294967296,
        // past the int range.
        info.totalMem = totalMb << 20;
        info.availMem = availMb << 20;
        Application app = RuntimeEnvironment.getApplication();
        // The app's memory query then returns these totals.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private static String memoryFigure(MainActivity main) {
        // the figure counts up over 6 s, one frame per step
        for (int i = 0; i < 65; i++) {
            // 65 steps of 100 ms is 6.5 s, half a second past the count-up, so the final figure is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ((TextView) main.findViewById(R.id.used_and_total)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap; idle then runs any click work
        // it posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapCentre(MainActivity main, View view) {
        // The touch goes to the pager, not to the view itself, so the page's own hit test decides
        // what was tapped; the centre is left + width/2, top + height/2.
        tap(main.findViewById(R.id.view_pager), view.getLeft() + view.getWidth() / 2f,
                view.getTop() + view.getHeight() / 2f);
    }

    private static void click(MainActivity main, int id, Class<? extends android.app.Activity> type) {
        main.findViewById(id).performClick();
        // The click may post the start, so the looper is idled before checking which activity
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpened(main, type);
    }

    @Test
    public void homeButtonsAndAnimationOpenTheirScreens() {
        MainActivity main = startApp();
        click(main, R.id.boost_button, CleanActivity.class);
        click(main, R.id.appmanage_button, AppManagerActivity.class);
        click(main, R.id.cpu_cool_button, CpuCoolActivity.class);
        click(main, R.id.battery_save_button, BatterySaverActivity.class);
        // a fresh start plays the one-shot boost animation, then loops the red one; a tap on it opens
        // the phone boost
        View oneShot = main.findViewById(R.id.lottie_animation);
        // The wait is bounded by 10 s of wall time, so an animation that never hides fails the
        // visibility assert instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (oneShot.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View red = main.findViewById(R.id.lottie_animation1);
        assertEquals(View.VISIBLE, red.getVisibility());
        tapCentre(main, red);
        assertOpened(main, PhoneBoostActivity.class);
    }

    @Test
    public void homeMemoryFigureIsTheUsedShareOfTheDevicesMemory() {
        setMemory(4096, 1024);
        // 4096 MB total with 1024 MB free leaves 3072 MB used, which is 75%.
        assertEquals("75%  memory used", memoryFigure(startApp()));
    }

    @Test
    public void afterARecentBoostTheFigureIsStillTheUsedShareAndOnlyACentreTapOpensTheBoost() {
        // 8192 MB total with 6144 MB free leaves 2048 MB used, which is 25%.
        setMemory(8192, 6144);
        // A boost time of now puts the home screen in its just-boosted state.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLastBoostTime(System.currentTimeMillis());
        MainActivity main = startApp();
        assertEquals("25%  memory used", memoryFigure(main));
        // a tap at the side of the page is not a tap on the animation
        tap(main.findViewById(R.id.view_pager), 2, 2);
        assertNull(shadowOf(main).getNextStartedActivity());
        tapCentre(main, main.findViewById(R.id.lottie_animation));
        assertOpened(main, PhoneBoostActivity.class);
    }

    @Test
    public void theAdPageIsAddedOnceAndBeforeTheViewOnlyTheFlagIsKept() {
        // This fragment is never attached, so the call can only record the flag.
        MainPageFragment early = MainPageFragment.newInstance();
        early.setAdEnabled(false);
        assertFalse(early.isAdEnabled());

        MainActivity main = startApp();
        MainPageFragment home = (MainPageFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.setAdEnabled(true);
        // The second call must not add another page: the count of 2 is the main page plus one ad
        // page.
        home.setAdEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void toolsEntriesOpenTheirScreens() {
        MainActivity main = startApp();
        ((TabLayout) main.findViewById(R.id.main_tab_bar)).getTabAt(1).select();
        // Idling lets the selected tab's page appear before its buttons are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.game_boost_btn, PhoneBoostActivity.class);
        click(main, R.id.add_game_btn, AddGameActivity.class);
        click(main, R.id.battery_btn, BatterySaverActivity.class);
        click(main, R.id.notification_btn, NotificationManagerActivity.class);
        click(main, R.id.whitelist_btn, WhiteListActivity.class);
    }

    @Test
    public void meRowsOpenTheirScreens() {
        MainActivity main = startApp();
        ((TabLayout) main.findViewById(R.id.main_tab_bar)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.deviceStatusLayout, MyDeviceStatusActivity.class);
        click(main, R.id.settingsLayout, MenuActivity.class);
        click(main, R.id.userExperienceLayout, UserPlanActivity.class);
        click(main, R.id.aboutLayout, AboutActivity.class);
    }

    private static void assertLinkOpensPage(Dialog welcome, int link, String url, String title) {
        welcome.findViewById(link).performClick();
        // The started intent is read from the application's shadow, where the start from the
        // dialog link is recorded.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Building the page from that intent checks both the URL it loads and the title it shows.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(title, ((TextView) web.findViewById(R.id.titleTv)).getText().toString());
    }

    @Test
    public void welcomeShowsOnFirstStartItsLinksOpenThePagesAndOnceAgreedItStaysAway() {
        MainActivity main = startApp();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof WelcomeDialog && welcome.isShowing());
        assertLinkOpensPage(welcome, R.id.welcome_user_xy, "http://pages.example/app/installation-agreement.html",
                main.getString(R.string.user_agreement));
        assertLinkOpensPage(welcome, R.id.welcome_user_zc, "http://pages.example/app/privacy-policy.html",
                main.getString(R.string.privacy_policy));

        // Declining keeps the dialog open and leaves the shown flag unset.
        welcome.findViewById(R.id.welcome_btn_not_approve).performClick();
        assertTrue(welcome.isShowing());
        assertFalse(AppPreferences.getInstance(main).isWelcomeShown());
        welcome.findViewById(R.id.welcome_btn_approve).performClick();
        assertFalse(welcome.isShowing());
        assertTrue(AppPreferences.getInstance(main).isWelcomeShown());

        // An unchanged shown-dialog count and the same latest dialog after a second start prove no
        // new welcome was shown.
        int shown = ShadowDialog.getShownDialogs().size();
        startApp();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertSame(welcome, ShadowDialog.getLatestDialog());
    }
}
