/*
 * Provides a settings screen with three entries: a persistent notification toggle, the temperature
 * unit, and the app language. All clicks go through onClick by view id. The notification entry
 * flips the stored flag and either cancels or builds the boost notification, and the other two
 * entries open a SettingListDialog whose selection is written to preferences. Choosing a different
 * language stores and applies it, then relaunches MainActivity.
 */
package com.master.booster.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.AppPreferences;
import app.util.BaseActivity;
import app.util.DeviceUtils;
import app.util.DxLog;
import app.util.GlobalPrefs;
import app.util.LanguageNames;
import app.util.ListDialog;
import app.util.NotificationHelper;
import app.util.SettingListDialog;

import java.util.Arrays;

public class MenuActivity extends BaseActivity implements View.OnClickListener {
    private Switch notificationSwitch;
    private TextView languageText;
    private TextView temperatureUnitText;
    private static final String TAG = "MenuActivity_l";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStatusBarColor2(getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_menu);
        initViews();
    }

    private void initViews() {
        languageText = findViewById(R.id.languageTv);
        temperatureUnitText = findViewById(R.id.temp_unit);
        notificationSwitch = findViewById(R.id.notification_switch);

        // The switch reflects the stored preference at the moment the screen opens.
        notificationSwitch.setChecked(AppPreferences.getInstance(this).isNotificationEnabled());
        notificationSwitch.setOnClickListener(this);

        View notificationButton = findViewById(R.id.notification_btn_layout);
        notificationButton.setOnClickListener(this);

        View temperatureUnitLayout = findViewById(R.id.temp_unit_layout);
        temperatureUnitLayout.setOnClickListener(this);

        View languageLayout = findViewById(R.id.language_layout);
        languageLayout.setOnClickListener(this);

        languageText.setText(LanguageNames.getCurrentLanguageName(this));

        refreshTemperatureUnitText();
    }

    private void refreshTemperatureUnitText() {
        if (AppPreferences.getInstance().isCelsius()) {
            temperatureUnitText.setText(R.string.celsius);
        } else {
            temperatureUnitText.setText(R.string.fahrenheit);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;
            case R.id.language_layout:
                showLanguageDialog();
                break;
            case R.id.notification_switch:
            case R.id.notification_btn_layout:
                // The switch and its row share this branch. The new state is the inverse of the
                // stored flag, not the switch's own checked state, and the switch is then set to
                // match. Example: stored true sets the switch off, stores false and cancels the
                // notification with NotificationHelper.notificationId.
                if (AppPreferences.getInstance(getApplicationContext()).isNotificationEnabled()) {
                    notificationSwitch.setChecked(false);
                    AppPreferences.getInstance(getApplicationContext()).setNotificationEnabled(false);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(NotificationHelper.notificationId);
                } else {
                    notificationSwitch.setChecked(true);
                    AppPreferences.getInstance(getApplicationContext()).setNotificationEnabled(true);
                    NotificationHelper.buildBoostNotification(this);
                }
                break;
            case R.id.temp_unit_layout:
                showTemperatureUnitDialog();
                break;
        }
    }

    private void showTemperatureUnitDialog() {
        // Array order fixes the dialog positions: 0 is Celsius and 1 is Fahrenheit, which
        // onTemperatureSelected relies on.
        String[] mDieArr = new String[]{getString(R.string.celsius), getString(R.string.fahrenheit)};
        SettingListDialog.SettingListDialogBuilder builder = new SettingListDialog.SettingListDialogBuilder();
        builder.setListener(new ListDialog.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position, Object t) {
                SettingListDialog.ListItem selectedItem = (SettingListDialog.ListItem) t;
                onTemperatureSelected(v, position, selectedItem);
            }

            public void onTemperatureSelected(View v, int position, SettingListDialog.ListItem selectedItem) {
                boolean isCelsius = position == 0;
                AppPreferences.getInstance().setCelsius(isCelsius);
                temperatureUnitText.setText(isCelsius ? mDieArr[0] : mDieArr[1]);

            }
        });
        builder.setItems(Arrays.asList(mDieArr));
        // Preselects the label that matches the stored unit.
        builder.setSelectedValue(AppPreferences.getInstance().isCelsius() ? mDieArr[0] : mDieArr[1]);
        builder.setTag(getString(R.string.temp_unit_settings));
        SettingListDialog settingListDialog = builder.build(this);
        settingListDialog.show();
    }

    private void showLanguageDialog() {
        int height = DeviceUtils.getScreenHeight(this);
        DxLog.warnLog(TAG, "onLanguageClick:current Language " + LanguageNames.getCurrentLanguageName(this));
        SettingListDialog.SettingListDialogBuilder builder = new SettingListDialog.SettingListDialogBuilder();
        builder.setListener((v, position, t) -> {
            applyLanguageSelection(v, position, (SettingListDialog.ListItem) t);
        });
        // Items are the first column of LANGUAGE_TABLE; applyLanguageSelection compares the picked
        // name against the current language name.
        builder.setItems(Arrays.asList(buildLanguageNames()));
        builder.setSelectedValue(LanguageNames.getCurrentLanguageName(this));
        // The list takes three fifths of the screen height using integer math; for example, 2000px
        // gives 1200px.
        builder.setListHeight(height * 3 / 5);
        builder.setTag(getString(R.string.languages_dialog_title));
        SettingListDialog settingListDialog = builder.build(this);
        settingListDialog.show();
    }

    private void applyLanguageSelection(View v, int position, SettingListDialog.ListItem t) {
        SettingListDialog.ListItem selected = (SettingListDialog.ListItem) t;
        String lastLang = LanguageNames.getCurrentLanguageName(this);
        DxLog.warnLog(TAG, "onLanguageClick: lastLang -> " + lastLang + " -- data name ->" + selected.name +
            "-- getAppLanguage -->" + GlobalPrefs.getAppLanguage(this, ""));
        // Picking the current language does nothing. Any other choice saves the name, applies the
        // locale and restarts.
        if (!TextUtils.equals(lastLang, selected.name)) {
            GlobalPrefs.setAppLanguage(getApplicationContext(), selected.name);
            LanguageNames.setLanguage(this, selected.name);
            restartApp(this);
        }
    }

    private String[] buildLanguageNames() {
        String[] languageNames = new String[LanguageNames.LANGUAGE_TABLE.length];
        for (int i = 0; i < languageNames.length; i++) {
            languageNames[i] = LanguageNames.LANGUAGE_TABLE[i][0];
        }
        return languageNames;
    }

    private void restartApp(Context context) {
        Log.i(TAG, "restartApp: ");
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // NEW_TASK with CLEAR_TOP brings MainActivity to the front and removes activities above it
        // in its task, including this menu.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
