/*
 * Checks three screens opened with the intent SettingsTest.openFromMeTab gives for a row. Device
 * status is checked against memory and storage figures set on the shadow ActivityManager and
 * ShadowStatFs, about against the web page it opens, and the user-plan switch against GlobalPrefs.
 */
package com.master.booster.ui;

import static com.master.booster.ui.SettingsTest.openFromMeTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Switch;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.GlobalPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Device status, about and the user plan, reached from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceStatusShowsMemoryAndStorageOfTheDevice() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 1536 << 20 bytes is 1536 MB free, the number the RAM line shows.
        mem.availMem = 1536L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        // The storage figures are used with external storage set as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4096-byte blocks: 16 GB in all, 4 GB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 << 20, 1 << 20, 1 << 20);

        Intent intent = openFromMeTab(R.id.deviceStatusLayout);
        MyDeviceStatusActivity status = Robolectric.buildActivity(MyDeviceStatusActivity.class, intent).setup().get();

        // Total RAM is left to the shadow's default, so only the free part is checked.
        assertTrue(text(status, R.id.ram_space).startsWith("Free 1536 / Total "));
        // Used is total minus free: 16.0 − 4.0 = 12.0GB.
        assertEquals("12.0GB / 16.0GB", text(status, R.id.storage_usage));
        // In MB: (1 << 20) × 4096 bytes is 4096 free and (4 << 20) × 4096 bytes is 16384 in all.
        assertEquals("Free 4096 / Total 16384MB", text(status, R.id.rom_space));
        // CPU usage varies, so only the form, digits and a percent sign, is checked.
        assertTrue(text(status, R.id.cpu_usage).matches("\\d+%"));
    }

    @Test
    public void aboutShowsVersionAndLinksOpenWebView() {
        Intent intent = openFromMeTab(R.id.aboutLayout);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("v1.0", text(about, R.id.about_version));

        // The link hands its address to WebViewActivity in the url_tag extra; the web view then
        // loads that same address under the privacy_policy title.
        about.findViewById(R.id.tv_privacy_statement).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://policy-pages.example/booster/privacy-policy.html", web.getStringExtra("url_tag"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(about.getString(R.string.privacy_policy), text(page, R.id.titleTv));
        assertEquals("http://policy-pages.example/booster/privacy-policy.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        about.findViewById(R.id.tv_agreement_statement).performClick();
        web = shadowOf(about).getNextStartedActivity();
        assertEquals("http://policy-pages.example/booster/installation-agreement.html", web.getStringExtra("url_tag"));
        // The page title is passed as the title_tag extra.
        assertEquals(about.getString(R.string.user_agreement), web.getStringExtra("title_tag"));
    }

    @Test
    public void userPlanSwitchIsStored() {
        Intent intent = openFromMeTab(R.id.userExperienceLayout);
        ActivityController<UserPlanActivity> plan = Robolectric.buildActivity(UserPlanActivity.class, intent).setup();
        Switch toggle = plan.get().findViewById(R.id.iv_toggle);
        // With fresh preferences the plan starts switched on.
        assertTrue(toggle.isChecked());

        toggle.performClick();
        // The stored value is checked after the screen pauses, so it may be written either on the
        // click or on pause.
        plan.pause();
        assertFalse(toggle.isChecked());
        assertFalse(GlobalPrefs.isUpn());
        // The content text changes to the deny wording as well.
        assertEquals(plan.get().getString(R.string.gdpr_user_plan_content_deny), text(plan.get(), R.id.tv_content));
    }
}
