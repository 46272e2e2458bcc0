package app.util;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for an ad network: no SDK and no network. It never loads an ad; every loadAd reports
 * failure to the listener on the main thread.
 */
public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The listener must not be null, because it is first used inside the posted Runnable and would
     * fail there rather than here. Each call gets onAdFailed, then onAdLoadedError, and never
     * onAdLoaded.
     */
    public void loadAd(final int key, final AdListener listener) {
        TaskExecutor.postUi(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(key);
                listener.onAdLoadedError(key);
            }
        });
    }

    public static abstract class AdListener {
        public void onAdLoaded(int key, View adView) {}

        public void onAdFailed(int key) {}

        public void onAdLoadedError(int key) {}

        public void onAdClicked(int key) {}

        public void onAdClosed(int key) {}
    }
}
