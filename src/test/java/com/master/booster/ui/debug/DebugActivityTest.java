/*
 * Drives the debug screen's list rows directly. Row 0 opens the usage-access dialog, whose grant
 * button leads to the system usage-access settings. Row 1 opens a consent dialog showing the
 * privacy page in a WebView; declining finishes the screen, while agreeing leaves it open. Each
 * helper idles the main looper after its action, so posted work has run before the checks.
 */
package com.master.booster.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The debug screen; its me-tab row is hidden by design, so it is started directly. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private static DebugActivity clickRow(int row) {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // Idling lets the RecyclerView lay out its rows, so they exist as child views before
        // getChildAt picks one by position.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) debug.findViewById(R.id.debug_recycler_view)).getChildAt(row).performClick();
        return debug;
    }

    private static void answerConsent(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = (WebView) shadowOf(dialog).getView();
        // The dialog's content view is the WebView, and its last loaded URL confirms which page is
        // shown.
        assertEquals("file:///android_asset/cool_cleaner_privacy_content.html", shadowOf(page).getLastLoadedUrl());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentPageReturnsTheChoice() {
        DebugActivity declined = clickRow(1);
        answerConsent(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());

        // Each case builds its own activity, so the first answer does not affect the second.
        DebugActivity agreed = clickRow(1);
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        assertFalse(agreed.isFinishing());
    }

    @Test
    public void usageAccessDialogOpensTheSettings() {
        DebugActivity debug = clickRow(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString()
                .contains(debug.getString(R.string.app_name)));

        dialog.findViewById(R.id.grant).performClick();
        // The grant button starts the usage-access settings screen and dismisses the dialog.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(debug).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }
}
