package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.fastclean.ram.boost.junk.xgj.R;

/**
 * Shows a consent page in a dialog with agree and decline buttons and reports the choice to the
 * callback. Without auto close the page can only be left through one of the two buttons.
 */
public class PageLoader {

    public interface Callback {
        void onResult(boolean agreed);
    }

    private final Activity activity;
    /**
     * By default, back or a tap outside cancels the dialog, and that is reported as a decline.
     */
    private boolean autoClose = true;
    private Callback callback;

    private PageLoader(Activity activity) {
        this.activity = activity;
    }

    public static PageLoader with(Activity activity) {
        return new PageLoader(activity);
    }

    /**
     * Call this before load, since the flag is read only when the dialog is built.
     */
    public PageLoader setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
        return this;
    }

    /**
     * The callback is read only when a choice is made, so setCallback may come after load.
     */
    public PageLoader load(String url) {
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(webView)
                .setCancelable(autoClose)
                .setPositiveButton(R.string.agree, (d, which) -> report(true))
                .setNegativeButton(R.string.decline, (d, which) -> report(false))
                .setOnCancelListener(d -> report(false))
                .create();
        dialog.show();
        return this;
    }

    public PageLoader setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    private void report(boolean agreed) {
        if (callback != null) {
            callback.onResult(agreed);
        }
    }
}
