/*
 * Hosts the main three-tab screen (home, tools, me) in a ViewPager tied to a TabLayout, and runs
 * start-up work in onCreate. That work shows a summary notification when notification-listener
 * access is on, adds a launcher shortcut once, and shows a welcome dialog until a preference marks
 * it as shown. setupTabs must run before handleIntentAction, which may move the pager to page 0;
 * onNewIntent sends later intents through the same action dispatcher. loadGameList reads a bundled
 * JSON list of package names on an IO thread and publishes the matching installed apps to
 * GameRepository on the main thread. Back must be pressed twice within two seconds to leave.
 */
package com.master.booster.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.ActivityStack;
import app.util.AppInfo;
import app.util.AppManager;
import app.util.AppPreferences;
import app.util.BaseActivity;
import app.util.GameRepository;
import app.util.MainPageFragment;
import app.util.MeFragment;
import app.util.NotificationHelper;
import app.util.PackageUtils;
import app.util.RuntimeFlags;
import app.util.ToolsFragment;
import app.util.WelcomeDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Suffix appended to the package name to build the action that BackActionReceiver filters on.
     */
    public static final String ACTION_BACK = "BACK_ACTION";
    private static final String TAG = "MainActivity";

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can resolve
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Assigned in setupTabs; the BOOST_MAIN branch of handleIntentAction uses it, so tabs must be
     * set up before any intent is handled.
     */
    private ViewPager contentPager;

    private CleanReceiver cleanReceiver;
    private BackActionReceiver backReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.applyTaskDescription(this);
        setContentView(R.layout.activity_main);
        setLightStatusBar(true);
        // The summary notification is shown only when notification-listener access is granted.
        boolean isNotificationEnable = AppManager.isNotificationListenerEnabled(this);
        if (RuntimeFlags.enabled) Log.d(TAG, "isNotificationEnable:" + isNotificationEnable);
        if (isNotificationEnable) {
            NotificationHelper.showNotificationSummary(this);
        }
        addLauncherShortcut();
        setupTabs();
        handleIntentAction(getIntent());
        loadGameList();
        if (!AppPreferences.getInstance(this).isWelcomeShown()) {
            WelcomeDialog welcomeDialog = new WelcomeDialog(this);
            welcomeDialog.show();
        }
    }

    /**
     * Runs its body only while the stored shortcut time is 0. After the pin request and the
     * broadcast it stores the current time, so every later launch returns early.
     */
    private void addLauncherShortcut() {
        long shortcutTime = AppPreferences.getInstance(getApplicationContext()).getShortcutTime();
        if (RuntimeFlags.enabled) Log.d(TAG, "=====addShortcut:"+shortcutTime);
        if (shortcutTime != 0) {
            return;
        }
        // On API 26 and above, asks ShortcutManager to pin a shortcut when the launcher supports
        // it, passing a broadcast PendingIntent as the result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) this.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                Intent shortcutIntent = new Intent(this, MainActivity.class);
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(this, "The only id")
                    .setIcon(Icon.createWithResource(this, R.mipmap.app_icon))
                    .setShortLabel(this.getResources().getString(R.string.app_name))
                    .setIntent(shortcutIntent)
                    .build();
                PendingIntent pending = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                IntentSender pinnedShortcutCallbackIntent = pending.getIntentSender();
                shortcutManager.requestPinShortcut(pinShortcutInfo, pinnedShortcutCallbackIntent);
            }
        }
        // The legacy install-shortcut broadcast is sent on every API level, after any pin request;
        // the "duplicate" extra set to false asks the launcher not to add a second copy.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The shortcut opens this activity class with ACTION_MAIN.
        intent.setClassName(this, getClass().getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(this,
                R.mipmap.app_icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);
        sendBroadcast(shortcut);
        AppPreferences.getInstance().setShortcutTime(System.currentTimeMillis());
    }

    /**
     * Each supported action is the package name plus a suffix, and each check is independent; a
     * null action does nothing. For example, "<package>.BOOST_CPUCOOL" starts CpuCoolActivity.
     */
    private void handleIntentAction(Intent intent) {
        String action = intent.getAction();
        if (RuntimeFlags.enabled) Log.d(TAG, "notification action:" + action);
        if (action != null && action.equals(getPackageName() + ".BOOST_CLEAN")) {
            Intent jIntent = new Intent(this, CleanActivity.class);
            startActivity(jIntent);
        }
        if (action != null && action.equals(getPackageName() + ".BOOST_MEMBOOST")) {
            Intent jIntent = new Intent(this, PhoneBoostActivity.class);
            startActivity(jIntent);
        }
        if (action != null && action.equals(getPackageName() + ".BOOST_CPUCOOL")) {
            Intent jIntent = new Intent(this, CpuCoolActivity.class);
            startActivity(jIntent);
        }
        if (action != null && action.equals(getPackageName() + ".BOOST_MAIN")) {
            // BOOST_MAIN switches to the home tab instead of starting another activity.
            contentPager.setCurrentItem(0);
        }
        if (action != null && action.equals(getPackageName() + ".BOOST_NOTIFICATION")) {
            Intent jIntent = new Intent(this, NotificationManagerActivity.class);
            startActivity(jIntent);
        }
    }

    /**
     * Reads game_list.json, a JSON array of package names, on the IO scheduler. It keeps only the
     * installed user apps whose package is listed and hands the result to GameRepository on the
     * main thread.
     */
    private void loadGameList() {
        Observable.create(new ObservableOnSubscribe<List<AppInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppInfo>> observableEmitter) throws IOException {
                AssetManager assetManager = getAssets();
                // Lines are appended with no separator, which still leaves valid JSON for Gson to
                // parse.
                StringBuilder builder = new StringBuilder();
                InputStream in = null;
                try {
                    in = assetManager.open("game_list.json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (IOException e) {
                    // A read failure goes to onError, which only disposes, so GameRepository is
                    // not updated.
                    observableEmitter.onError(e);
                    return;
                } finally {
                    // The stream is closed in finally. An IOException from close is thrown out of
                    // subscribe, which Observable.create reports through onError.
                    if (in != null) {
                        in.close();
                    }
                }
                Gson jsonParser = new Gson();
                // Each installed app is checked with a linear contains on this list, so the cost
                // grows with apps times listed names.
                List<String> list = (List<String>) jsonParser.fromJson(builder.toString(), new TypeToken<List<String>>() {
                }.getType());
                // Only installed user apps are candidates, and the result keeps their order from
                // getUserAppList.
                List<AppInfo> appList = PackageUtils.getUserAppList();
                List<AppInfo> gameList = new ArrayList<>();
                for (AppInfo appInfo : appList) {
                    if (list.contains(appInfo.packageName)) {
                        gameList.add(appInfo);
                    }
                }
                observableEmitter.onNext(gameList);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

            // Kept from onSubscribe so the subscription can be disposed on either terminal event.
            Disposable handle;

            @Override
            public void onNext(Object t) {
                onGameListLoaded((List<AppInfo>) t);
            }

            @Override
            public void onSubscribe(Disposable d) {
                this.handle = d;
            }

            public void onGameListLoaded(List<AppInfo> list) {
                GameRepository.getInstance().setGameList(list);
            }

            @Override
            public void onError(Throwable th) {
                if (this.handle != null) {
                    handle.dispose();
                }
            }

            @Override
            public void onComplete() {
                if (this.handle != null) {
                    handle.dispose();
                }
            }
        });
    }

    class CleanReceiver extends BroadcastReceiver {

        /**
         * Action string that registerReceivers uses to build this receiver's filter.
         */
        public static final String CLEAN_ACTION = "master.app.boostmaster.clean";

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class BackActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Builds the same action string that registerReceivers filters on.
            String specifiedAction = context.getPackageName() + MainActivity.ACTION_BACK;
            if (RuntimeFlags.enabled) Log.d(TAG, "receive action:" + action + ",specifiedAction:" + specifiedAction);
            if (action.equals(specifiedAction) && !ActivityStack.isRunning(MainActivity.class)) {
                return;
            }
        }
    }

    /**
     * Registers both receivers and stores them in fields; onDestroy unregisters only the ones that
     * are non-null.
     */
    private void registerReceivers() {
        cleanReceiver = new CleanReceiver();
        IntentFilter intentFilter = new IntentFilter(CleanReceiver.CLEAN_ACTION);
        registerReceiver(cleanReceiver, intentFilter);
        backReceiver = new BackActionReceiver();
        IntentFilter backIntentFilter = new IntentFilter(getPackageName() + ACTION_BACK);
        registerReceiver(backReceiver, backIntentFilter);
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntentAction(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where registerReceivers did not run before the activity
        // is destroyed.
        if (cleanReceiver != null) {
            unregisterReceiver(cleanReceiver);
        }
        if (backReceiver != null) {
            unregisterReceiver(backReceiver);
        }
    }

    /**
     * setupWithViewPager builds one tab per adapter page, so icons and labels are set afterwards
     * on tabs 0 to 2. These indices match the order used in createFragments.
     */
    private void setupTabs() {
        contentPager = findViewById(R.id.main_content);
        TabLayout tabLayout = findViewById(R.id.main_tab_bar);
        List<Fragment> fragments = createFragments();
        final MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(),
            fragments);
        contentPager.setAdapter(adapter);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 2 (me) turns off the light status bar, and pages 0 and 1 turn it on.
                setLightStatusBar(i != 2);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setupWithViewPager(contentPager);
        // getTabAt returns null when the adapter has fewer pages, so each tab is checked before
        // use.
        TabLayout.Tab boostTab = tabLayout.getTabAt(0);
        if (boostTab != null) {
            boostTab.setIcon(R.drawable.ic_main_tab_home);
            boostTab.setText(R.string.home);
        }
        TabLayout.Tab toolsTab = tabLayout.getTabAt(1);
        if (toolsTab != null) {
            toolsTab.setIcon(R.drawable.ic_main_tab_tools);
            toolsTab.setText(R.string.tools);
        }
        TabLayout.Tab meTab = tabLayout.getTabAt(2);
        if (meTab != null) {
            meTab.setIcon(R.drawable.ic_main_tab_me);
            meTab.setText(R.string.me);
        }
    }

    /**
     * The list order sets the page and tab indices: 0 home, 1 tools, 2 me. onPageSelected and
     * setupTabs rely on these positions.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(MainPageFragment.newInstance());
        fragments.add(ToolsFragment.newInstance());
        fragments.add(MeFragment.newInstance());
        return fragments;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Time of the last back press that only showed the toast; it starts at 0, so the first press
     * always shows the toast.
     */
    long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // Example: a press at time t shows the toast; a second press at t+1500ms exits, while one
        // at t+2500ms shows the toast again and restarts the two-second window.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            // Resets the static cleanedSize on MainPageFragment before leaving.
            MainPageFragment.cleanedSize = 0;
            Intent intent = new Intent(this, BackAnimActivity.class);
            // NEW_TASK with CLEAR_TASK starts BackAnimActivity as the only activity in a cleared
            // task, and overridePendingTransition(0, 0) removes the switch animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
            super.onBackPressed();
        } else {
            Toast.makeText(this, getResources().getString(R.string.press_again_to_exit),
                Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Serves pages straight from the given list, so the page count is its size and position i maps
     * to element i.
     */
    static class MainPagerAdapter extends FragmentPagerAdapter {

        private List<? extends Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
