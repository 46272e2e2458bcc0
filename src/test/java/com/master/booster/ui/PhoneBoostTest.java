/*
 * Robolectric tests of the phone boost screen. The RunningApps shadows stand in for process kills
 * and per-uid stats, and setUp seeds the apps Maps and Chat. The tests follow the usage-access
 * request and its guide card, the listing with each app's memory and preselection, and killing the
 * selected apps. They also cover a launch without the scan animation and the effect of the
 * whitelist. The static helpers loadedList, row and checked read list rows and are package-visible
 * so other tests can reuse them.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import app.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningApps.Kills.class, RunningApps.UidStats.class})
public class PhoneBoostTest {
    @Before
    public void setUp() throws Exception {
        RunningApps.mapsAndChat();
    }

    private static PhoneBoostActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home animation's click is the way into boost; its started intent builds the boost
        // activity.
        main.findViewById(R.id.lottie_animation).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PhoneBoostActivity.class, next).setup().get();
    }

    static ListView loadedList(Activity activity, int listId) throws InterruptedException {
        ListView list = activity.findViewById(listId);
        // Rows load asynchronously, so the list is returned only once it has an adapter and at
        // least one laid-out child.
        RunningApps.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    static String row(ListView list, int i, int nameId, int sizeId) {
        View row = list.getChildAt(i);
        // Gives name and size joined by one space, as in "Maps 300.0MB".
        return ((TextView) row.findViewById(nameId)).getText() + " " + ((TextView) row.findViewById(sizeId)).getText();
    }

    static boolean checked(ListView list, int i, int checkId) {
        ImageView check = list.getChildAt(i).findViewById(checkId);
        // A row counts as checked only if its check image came from the checked drawable; any
        // other image reads as unchecked.
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_box_checked_blue;
    }

    @Test
    public void boostAsksForUsageAccessThenListsAndPreselectsTheRunningAppsWithTheirMemory() throws Exception {
        RunningApps.grantUsageAccess(false);
        PhoneBoostActivity boost = openFromHome();
        // Without usage access the first thing started is the settings screen, for a result.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(boost).getNextStartedActivityForResult().intent.getAction());
        // The guide card follows 300 ms later, over the settings screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent guide = shadowOf(boost).getNextStartedActivity();
        assertEquals(GuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(GuideDialogActivity.PERMISSION_TYPE_USAGE, guide.getIntExtra(GuideDialogActivity.EXTRA_PERMISSION, 0));
        // the guide card over the settings screen (created only: its looping animation would keep the host's
        // looper busy for good); a touch outside the card closes it
        GuideDialogActivity card = Robolectric.buildActivity(GuideDialogActivity.class, guide).create().get();
        // The title is the usage guide string formatted with the app name.
        assertEquals(String.format(card.getString(R.string.usage_guide_dialog_title), card.getString(R.string.app_name)),
                ((TextView) card.findViewById(R.id.notification_guide_dialog_title)).getText().toString());
        // A touch down at (10, 10) of the container lies outside the card and finishes it.
        card.findViewById(R.id.dialog_container).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(card.isFinishing());

        RunningApps.grantUsageAccess(true);
        // Even a cancelled result leads to the list once access has been granted.
        shadowOf(boost).receiveResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), Activity.RESULT_CANCELED, null);
        ListView list = loadedList(boost, R.id.appListView);

        // each app's share of the 400 MB in use, by its storage (3:1), largest first
        assertEquals("Maps 300.0MB", row(list, 0, R.id.appNameTv, R.id.sizeTv));
        assertEquals("Chat 100.0MB", row(list, 1, R.id.appNameTv, R.id.sizeTv));
        assertTrue(checked(list, 0, R.id.checkIv));
        assertTrue(checked(list, 1, R.id.checkIv));
        // Both rows are preselected, so the count reads 2.
        assertEquals("2", ((TextView) boost.findViewById(R.id.appCountTv)).getText().toString());
    }

    @Test
    public void boostKillsTheSelectedAppsAndShowsHowMany() throws Exception {
        RunningApps.add("com.example.game", "Game", 10103, 2);
        RunningApps.grantUsageAccess(true);
        PhoneBoostActivity boost = openFromHome();
        ListView list = loadedList(boost, R.id.appListView);
        // The added app sits between the other two in the size-ordered list.
        assertEquals("Game 133.3MB", row(list, 1, R.id.appNameTv, R.id.sizeTv));
        // Clicking the row unchecks Game, so only Maps and Chat are left to kill.
        list.getChildAt(1).performClick();
        assertFalse(checked(list, 1, R.id.checkIv));

        boost.findViewById(R.id.boostBtn).performClick();
        // the rows slide out, the boost animation plays for 3.5 s, then the result
        RunningApps.drawUntil(list, () -> boost.findViewById(R.id.boostFinishLayout).getVisibility() == View.VISIBLE);
        // The kills are sorted before comparing, so their order does not matter; Game is absent
        // because it was unchecked.
        assertEquals(Arrays.asList("com.example.chat", "com.example.maps"), RunningApps.sorted(RunningApps.killed));
        assertEquals(View.VISIBLE, boost.findViewById(R.id.boostFinishLayout).getVisibility());
        // The result names the two killed apps.
        assertEquals("2 " + boost.getString(R.string.apps), ((TextView) boost.findViewById(R.id.boosted)).getText().toString());
        // One finished boost adds one to the stored boost count.
        assertEquals(1, AppPreferences.getInstance().getBoostCount());
    }

    @Test
    public void aLaunchWithoutTheScanAnimationShowsTheListAtOnce() throws Exception {
        RunningApps.grantUsageAccess(true);
        Intent launch = new Intent(RunningApps.context(), PhoneBoostActivity.class)
                .putExtra(PhoneBoostActivity.EXTRA_SHOW_SCAN_ANIMATION, false);
        PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class, launch).setup().get();
        // the white status bar is set only where no animation plays
        assertEquals(boost.getResources().getColor(R.color.colorWhite), boost.getWindow().getStatusBarColor());
        assertEquals("Maps 300.0MB", row(loadedList(boost, R.id.appListView), 0, R.id.appNameTv, R.id.sizeTv));
    }

    @Test
    public void appsChosenOnTheWhitelistScreenAreNotPreselectedByBoost() throws Exception {
        RunningApps.grantUsageAccess(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tab_bar)).getTabAt(1).select();
        main.findViewById(R.id.whitelist_btn).performClick();
        // The whitelist screen is opened from the tools tab, as a user would reach it.
        WhiteListActivity whiteList = Robolectric.buildActivity(WhiteListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView apps = loadedList(whiteList, R.id.lv_whitelist);
        // Names fill in after the rows appear, so the test also waits for text in the first row.
        RunningApps.idleUntil(() -> ((TextView) apps.getChildAt(0).findViewById(R.id.tv_adding_ignored_app_name)).length() > 0);
        assertEquals("Chat", ((TextView) apps.getChildAt(0).findViewById(R.id.tv_adding_ignored_app_name)).getText().toString());
        // Ticking Chat and pressing OK saves the choice and finishes the screen.
        apps.getChildAt(0).findViewById(R.id.cb_adding_ignored_app_checkbox).performClick();
        whiteList.findViewById(R.id.btn_ok).performClick();
        assertTrue(whiteList.isFinishing());

        main.findViewById(R.id.game_boost_btn).performClick();
        PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = loadedList(boost, R.id.appListView);
        // Both rows must be present before the second one is read.
        RunningApps.idleUntil(() -> list.getChildCount() > 1);
        assertEquals("Maps 300.0MB", row(list, 0, R.id.appNameTv, R.id.sizeTv));
        assertTrue(checked(list, 0, R.id.checkIv));
        assertEquals("Chat 100.0MB", row(list, 1, R.id.appNameTv, R.id.sizeTv));
        // Chat is still listed with its memory but, being whitelisted, is not preselected.
        assertFalse(checked(list, 1, R.id.checkIv));
    }
}
