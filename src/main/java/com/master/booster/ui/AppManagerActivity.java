/*
 * Shows the launchable apps and lets the user sort them, tick some and uninstall them through the
 * system uninstall screen. The list is loaded on a worker thread and then kept as three lists:
 * load order, sorted by size and sorted by install time. The chosen order copies one of these
 * lists into the adapter. Ticked apps live in selectedApps, keyed by package name, which drives
 * the uninstall button text and the confirm dialog. A package-removed receiver drops uninstalled
 * apps from all three lists and counts them for a snackbar shown on resume. App sizes need
 * usage-access permission, so the screen asks for it and reloads once it is granted.
 */
package com.master.booster.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.view.TopBarView;

import app.util.AdManager;
import app.util.AppInfo;
import app.util.BaseActivity;
import app.util.DisplayUtils;
import app.util.AppManager;
import app.util.RuntimeFlags;
import app.util.SizeFormatter2;
import app.util.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppManagerActivity extends BaseActivity
    implements View.OnClickListener, AppManager.AppListListener{
  private static final String TAG = AppManagerActivity.class.getSimpleName();
  private static final int ORDER_BY_DEFAULT = 1;
  private static final int ORDER_BY_SIZE = 2;
  private static final int ORDER_BY_NAME = 3;
  private static final int REQUEST_USAGE_ACCESS = 4;
  private static final int REQUEST_UNUSED = 5;
  private ConstraintLayout orderWayLayout;
  private TopBarView topBar;
  private ListView appList;
  private RelativeLayout progressLayout;
  private PopupWindow orderPopup;
  private TextView uninstallButton;
  private UninstallReceiver uninstallReceiver;
  private PackageManager packageManager;
  private View orderAppIcon, orderSizeIcon;
  private AppListAdapter adapter;
  private int orderWay = ORDER_BY_DEFAULT;
  private TextView orderWayText;
  private List<AppInfo> allApps = new ArrayList<>();
  private List<AppInfo> appsByName = new ArrayList<>();
  private List<AppInfo> appsBySize = new ArrayList<>();
  /**
   * Keyed by package name, so a ticked app stays ticked when the order changes or its row view is
   * reused.
   */
  private HashMap<String, AppInfo> selectedApps = new HashMap<>();
  /**
   * Counted by the receiver while the system uninstall screens are in front, then reported and
   * reset when this screen resumes.
   */
  private int uninstalledCount = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_manager);
    packageManager = getPackageManager();
    uninstallReceiver = new UninstallReceiver();
    setStatusBarColor2(getResources().getColor(R.color.colorWhite));
    uninstalledCount = 0;
    // Package-removed broadcasts carry a package: data URI, so the filter must also name that
    // scheme or it never matches.
    IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
    filter.addDataScheme("package");
    registerReceiver(uninstallReceiver, filter);
    // The views must exist before loadApps and the receiver's callbacks touch appList,
    // progressLayout and uninstallButton.
    initViews();
    loadApps();
    // Creates the views that onClick later toggles (orderAppIcon, orderSizeIcon), so the sort menu
    // works only after this runs.
    initOrderPopup();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (RuntimeFlags.enabled) {
      Log.d(TAG, "mUnInstallAppCount:" + uninstalledCount);
    }
    // The half-second delay gives the receiver time to count removals that finish as the user
    // comes back from the uninstall screen.
    TaskExecutor.postUiDelayed(new Runnable() {
      @Override public void run() {
        if (uninstalledCount != 0) {
          String showStr = String.format(getResources().getString(R.string.apps_have_been_uninstalled), "" + uninstalledCount);
          Snackbar.make(uninstallButton, showStr, Snackbar.LENGTH_SHORT).show();
          uninstalledCount = 0;
        }
      }
    }, 500);
  }

  private void initViews() {
    topBar = findViewById(R.id.topBarView);
    topBar.setBlackTheme();
    topBar.setTitle(getString(R.string.app_manager));
    RelativeLayout ad_bottom_banner = findViewById(R.id.ad_container);
    loadAd(ad_bottom_banner);
    orderWayLayout = findViewById(R.id.switch_order_way);
    orderWayLayout.setOnClickListener(this);
    orderWayText = findViewById(R.id.order_way);
    progressLayout = findViewById(R.id.progress_layout);
    appList = findViewById(R.id.all_apps_list);
    uninstallButton = findViewById(R.id.uninstall_apps);
    // The button stays disabled until loadApps finishes, so it cannot open the dialog while the
    // list is still loading.
    uninstallButton.setEnabled(false);
    uninstallButton.setOnClickListener(this);
    uninstallButton.setEnabled(false);
  }

  private void loadAd(final RelativeLayout container) {
    AdManager adManager = AdManager.getInstance(this);
    adManager.loadAd(1, new AdManager.AdListener() {
      @Override public void onAdLoaded(int i, final View view) {
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(view, lp);
      }

      @Override public void onAdFailed(int i) {

      }

      @Override public void onAdClicked(int i) {

      }

      @Override public void onAdClosed(int i) {

      }
    });

  }

  /**
   * Each order already has its own prebuilt list, so changing the order only copies that list into
   * the adapter and nothing is sorted here. Any unknown value leaves the adapter as it is.
   */
  private void sortByOrder(int order) {
    if (RuntimeFlags.enabled) {
      Log.d(TAG, "order_way:" + order);
    }
    switch (order) {
      case ORDER_BY_DEFAULT:
        adapter.setApps(allApps);
        break;
      case ORDER_BY_SIZE:
        adapter.setApps(appsBySize);
        break;
      case ORDER_BY_NAME:
        adapter.setApps(appsByName);
        break;
      default:
        break;
    }
  }

  /**
   * The adapter is attached empty at once and filled later, so the list view is never without an
   * adapter while loading.
   */
  private void loadApps() {
    adapter = new AppListAdapter(AppManagerActivity.this);
    appList.setAdapter(adapter);
    new Thread(new Runnable() {
      @Override public void run() {
        // The scan runs off the UI thread. Only the UI-thread block below reads the result.
        allApps = AppManager.getInstance(AppManagerActivity.this).loadLaunchableApps(AppManagerActivity.this, packageManager, false);
        AppManagerActivity.this.runOnUiThread(new Runnable() {
          @Override public void run() {
            // From Android O on, the result is used right away. On older versions the screen
            // registers as listener, and onAppListLoaded does the same sorting when AppManager
            // reports the list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              uninstalledCount = 0;
              // The lists are cleared first because this also runs again after usage access is
              // granted. Without the clear, each reload would add every app a second time.
              appsByName.clear();
              appsBySize.clear();
              appsBySize.addAll(allApps);
              appsByName.addAll(allApps);
              Collections.sort(appsBySize, AppManager.SIZE_COMPARATOR);
              Collections.sort(appsByName, AppManager.INSTALL_TIME_COMPARATOR);
              progressLayout.setVisibility(View.GONE);
              sortByOrder(orderWay);
              AppManager scanner = AppManager.getInstance(AppManagerActivity.this);
              // Without usage access the sizes cannot be shown, so the user is asked for it once
              // the list appears.
              boolean usageStats = scanner.hasUsageStatsPermission(AppManagerActivity.this);
              if (!usageStats) {
                showUsageAccessDialog();
              }
            } else {
              AppManager.getInstance(AppManagerActivity.this).setListener(AppManagerActivity.this);
            }
            uninstallButton.setEnabled(true);
          }
        });
      }
    }).start();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.switch_order_way:
        showOrderPopup();
        break;
      case R.id.dismiss_pop:
        dismissOrderPopup();
        break;
      // Size order is applied even when permission is missing. The dialog only offers the grant,
      // and onActivityResult falls back to the default order if it is refused.
      case R.id.pop_orderby_size:
        AppManager scanner = AppManager.getInstance(AppManagerActivity.this);
        boolean usageStats = scanner.hasUsageStatsPermission(AppManagerActivity.this);
        if (RuntimeFlags.enabled) {
          Log.d(TAG, "usageStats:" + usageStats);
        }
        orderWay = ORDER_BY_SIZE;
        if (!usageStats) {
          showUsageAccessDialog();
        }
        appList.smoothScrollToPosition(0);
        orderWayText.setText(R.string.orderby_size);
        orderAppIcon.setVisibility(View.INVISIBLE);
        orderSizeIcon.setVisibility(View.VISIBLE);
        dismissOrderPopup();
        sortByOrder(orderWay);
        break;
      case R.id.pop_orderby_app:
        orderWay = ORDER_BY_DEFAULT;
        orderWayText.setText(R.string.orderby_app);
        orderAppIcon.setVisibility(View.VISIBLE);
        orderSizeIcon.setVisibility(View.INVISIBLE);
        dismissOrderPopup();
        appList.smoothScrollToPosition(0);
        sortByOrder(orderWay);
        break;
      case R.id.uninstall_apps:
        showUninstallDialog();
        break;
      default:
        break;
    }
  }

  /**
   * Runs on return from the usage-access settings. A grant reloads everything so sizes and size
   * order can fill in.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_USAGE_ACCESS) {
      AppManager scanner = AppManager.getInstance(AppManagerActivity.this);
      boolean usageStats = scanner.hasUsageStatsPermission(AppManagerActivity.this);
      if (usageStats) {
        progressLayout.setVisibility(View.VISIBLE);
        loadApps();
      } else {
        orderWay = ORDER_BY_DEFAULT;
      }
    }
  }

  /**
   * Opens one system uninstall screen for each selected package, one after another. Selections are
   * cleared only as the receiver sees each removal, so a cancelled uninstall leaves its app
   * ticked.
   */
  public void uninstallSelected(HashMap<String, AppInfo> applist) {
    if (selectedApps.size() == 0)
      return;
    uninstalledCount = 0;
    Set<String> sets = applist.keySet();
    for (String key : sets) {
      String packageName = key;
      Uri packageURI = Uri.parse("package:" + packageName);
      Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
      if (RuntimeFlags.enabled) {
        Log.d(TAG, "Uninstall Apps:" + packageName);
      }
      startActivity(uninstallIntent);
    }
  }

  class AppListAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> apps = new ArrayList<>();

    public AppListAdapter(Context context) {
      this.context = context;
    }

    /**
     * Copies the given list instead of keeping it. Later changes to allApps, appsBySize or
     * appsByName do not reach the adapter until setApps is called again.
     */
    public void setApps(List<AppInfo> apps) {
      this.apps.clear();
      this.apps.addAll(apps);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      if (apps == null || apps.size() == 0) {
        return 0;
      } else {
        return apps.size();
      }
    }

    @Override
    public Object getItem(int i) {
      return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public boolean isEnabled(int position) {
      // The final row reports itself as disabled. Every other position uses the BaseAdapter
      // default.
      if (position == (getCount() - 1)) {
        return false;
      } else {
        return super.isEnabled(position);
      }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      final AppViewHolder viewHolder;
      if (view == null) {
        view = LayoutInflater.from(context).inflate(R.layout.app_manage_item_layout, viewGroup, false);
        viewHolder = new AppViewHolder();
        viewHolder.icon = (ImageView) view.findViewById(R.id.app_icon);
        viewHolder.nameText = (TextView) view.findViewById(R.id.app_name);
        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.switch_compat);
        viewHolder.installTimeText = (TextView) view.findViewById(R.id.install_time);
        viewHolder.sizeText = (TextView) view.findViewById(R.id.app_size);
        view.setTag(viewHolder);
      } else {
        viewHolder = (AppViewHolder) view.getTag();
      }
      // Views are reused from other rows, so visibility is reset here before the size text may be
      // hidden again below.
      viewHolder.checkBox.setVisibility(View.VISIBLE);
      viewHolder.icon.setVisibility(View.VISIBLE);
      viewHolder.nameText.setVisibility(View.VISIBLE);
      viewHolder.sizeText.setVisibility(View.VISIBLE);
      final AppInfo app = apps.get(i);
      if (RuntimeFlags.enabled) {
        Log.d(TAG, "appInfo:" + app);
      }
      viewHolder.nameText.setText(app.appName);
      viewHolder.icon.setImageDrawable(app.appIcon);
      String date = formatDate(app.firstInstallTime);
      viewHolder.installTimeText.setText(date);
      String displaySize = SizeFormatter2.formatBytes(app.apkSize);
      viewHolder.sizeText.setText(displaySize);
      AppManager scanner = AppManager.getInstance(context);
      // Without usage access the size is hidden but keeps its space (INVISIBLE), so the row layout
      // does not shift.
      boolean usageStats = scanner.hasUsageStatsPermission(context);
      if (!usageStats) {
        viewHolder.sizeText.setVisibility(View.INVISIBLE);
      }
      // The new listener must be set before setChecked. A reused view still holds the previous
      // row's listener, and setChecked would otherwise change the selection of that other app.
      viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            selectedApps.put(app.packageName, app);
          } else if (selectedApps.containsKey(app.packageName)) {
            selectedApps.remove(app.packageName);
          }
          updateUninstallButton();
        }
      });
      viewHolder.checkBox.setChecked(selectedApps.containsKey(app.packageName));
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          showAppDetail(app);
        }
      });
      return view;
    }
  }

  class AppViewHolder {
    ImageView icon;
    TextView nameText;
    TextView installTimeText;
    TextView sizeText;
    CheckBox checkBox;
  }

  /**
   * Shows one app's details with its own uninstall button. If the package can no longer be found,
   * getPackageInfo throws and the dialog is not shown.
   */
  private void showAppDetail(final AppInfo appInfo) {
    try {
      final AlertDialog dialog = new AlertDialog.Builder(AppManagerActivity.this).create();

      final View customView = LayoutInflater.from(AppManagerActivity.this).inflate(R.layout.uninstall_item_dialog_layout, null, false);
      ImageView icon = (ImageView)customView.findViewById(R.id.app_icon);
      TextView name = (TextView)customView.findViewById(R.id.app_name);
      TextView version = (TextView) customView.findViewById(R.id.app_version);
      TextView installDate = (TextView) customView.findViewById(R.id.app_install_date);
      TextView size = (TextView)customView.findViewById(R.id.app_size);
      Button cancel = (Button)customView.findViewById(R.id.cancel_button);
      Button uninstall = (Button)customView.findViewById(R.id.uninstall_apps);
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          dialog.dismiss();
        }
      });
      uninstall.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Uri packageURI = Uri.parse("package:" + appInfo.packageName);
          Intent uninstallIntent =
              new Intent(Intent.ACTION_DELETE, packageURI);
          startActivity(uninstallIntent);
          dialog.dismiss();
        }
      });
      icon.setImageDrawable(appInfo.appIcon);
      name.setText(appInfo.appName);
      long time = appInfo.firstInstallTime;
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/dd/yyyy");
      String installTime = simpleDateFormat.format(new Date(time));
      installDate.setText(String.format(getResources().getString(R.string.app_install_time), installTime));
      PackageInfo packageInfo = getPackageManager().getPackageInfo(appInfo.packageName, 0);
      version.setText(String.format(getResources().getString(R.string.app_version), packageInfo.versionName));
      String sizeStr = SizeFormatter2.formatBytes(appInfo.apkSize);
      size.setText(String.format(getResources().getString(R.string.app_size), sizeStr));

      dialog.setView(customView);
      Window window = dialog.getWindow();
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      layoutParams.width = DisplayUtils.dipToPx(AppManagerActivity.this, 280);
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setGravity(Gravity.CENTER);
      // A bitmap drawable with no bitmap replaces the default dialog frame, so only the inflated
      // layout is visible.
      window.setBackgroundDrawable(new BitmapDrawable());
      window.setAttributes(layoutParams);
      dialog.show();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs for each package removal, whether or not this screen started it. The removal that is part of
   * an update is marked as replacing and skipped, as the app stays installed.
   */
  class UninstallReceiver extends BroadcastReceiver {
    /**
     * The data string has the form "package:<name>". For "package:a.b", split(":")[1] gives "a.b".
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String dataString = intent.getDataString();
      if (RuntimeFlags.enabled) {
        Log.d(TAG, "uninstall action:" + intent.getAction() + ",dataString:" + dataString);
      }
      if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return;
      // Every non-replacing removal is counted, including apps removed outside this screen.
      uninstalledCount++;
      final String packageName = dataString.split(":")[1];
      if (selectedApps.containsKey(packageName)) {
        selectedApps.remove(packageName);
      }
      updateUninstallButton();
      // The loop ends right after removing the match. Going on iterating allApps after changing it
      // would throw ConcurrentModificationException.
      for (AppInfo info : allApps) {
        if (info.packageName.equals(packageName)) {
          boolean remove = allApps.remove(info);
          appsBySize.remove(info);
          appsByName.remove(info);
          if (RuntimeFlags.enabled) {
            Log.d(TAG, "packageName:" + info.packageName + ",dataString:" + dataString + ",remove:" + remove);
          }
          break;
        }
      }
      // The adapter holds its own copy, so it must be refilled for the removed row to disappear.
      sortByOrder(orderWay);
    }
  }

  private void showUninstallDialog() {
    if (selectedApps.size() > 0) {
      final AlertDialog dialog = new AlertDialog.Builder(AppManagerActivity.this).create();
      View customView = LayoutInflater.from(AppManagerActivity.this).inflate(R.layout.uninstall_dialog_layout, null, false);
      TextView description = (TextView) customView.findViewById(R.id.apps_will_be_uninstalled);
      Button cancel = (Button)customView.findViewById(R.id.cancel_button);
      Button uninstall = (Button)customView.findViewById(R.id.uninstall_apps);
      String str = getResources().getString(R.string.apps_will_be_uninstalled);
      // More than one app uses the count string. For 3 apps, "3" is put into
      // apps_will_be_uninstalled. One app uses a separate singular string.
      if (selectedApps.size() > 1) {
        str = String.format(str, "" + selectedApps.size());
      } else if (selectedApps.size() == 1){
        str = getResources().getString(R.string.app_will_be_uninstalled);
      }
      description.setText(str);
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          dialog.dismiss();
        }
      });
      uninstall.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          uninstallSelected(selectedApps);
          dialog.dismiss();
        }
      });

      dialog.setView(customView);
      Window window = dialog.getWindow();
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      layoutParams.width = DisplayUtils.dipToPx(AppManagerActivity.this, 280);
      layoutParams.height = DisplayUtils.dipToPx(AppManagerActivity.this, 164);
      window.setGravity(Gravity.CENTER);
      window.setBackgroundDrawable(new BitmapDrawable());
      window.setAttributes(layoutParams);
      dialog.show();
    } else {
      Toast.makeText(AppManagerActivity.this, "Please select the app you want to uninstall", Toast.LENGTH_SHORT).show();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Registered in onCreate, so it is unregistered here to avoid leaking the receiver after the
    // activity is gone.
    if (uninstallReceiver != null) {
      unregisterReceiver(uninstallReceiver);
    }
  }

  /**
   * Install time in milliseconds since the epoch, shown in the row as year-month-day in the device
   * time zone.
   */
  public String formatDate(long datetime) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(new Date(datetime));
  }

  /**
   * Sets the uninstall button text to the total apkSize of the selected
   * apps, or the plain label when nothing is selected.
   */
  public void updateUninstallButton() {
    Set<Map.Entry<String, AppInfo>> entries = selectedApps.entrySet();
    if (selectedApps.size() == 0) {
      uninstallButton.setText(R.string.uninstall);
    } else {
      // A long sum, so many large APKs cannot overflow. For example, apps of 10,000,000 and
      // 5,000,000 bytes give 15,000,000, which is formatted into uninstall_apps_size.
      long appsBytes = 0;
      for (Map.Entry<String, AppInfo> entry : entries) {
        appsBytes += entry.getValue().apkSize;
      }
      String bytesSize = SizeFormatter2.formatBytes(appsBytes);
      String uninstallApps = String.format(getResources().getString(R.string.uninstall_apps_size), bytesSize);
      uninstallButton.setText(uninstallApps);
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    Intent intent = new Intent();
    // The action is the package name with "BACK_ACTION" added, so it is unique to this app's
    // package.
    intent.setAction(getPackageName() + "BACK_ACTION");
    sendBroadcast(intent);
  }

  /**
   * The listener callback can arrive off the UI thread, so all list and view updates are posted to
   * it.
   */
  @Override public void onAppListLoaded(final List<AppInfo> list) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        adapter.setApps(list);
        // The given list becomes allApps itself, not a copy. The receiver's later removals
        // therefore change this list as well.
        allApps = list;
        appsByName.clear();
        appsBySize.clear();
        appsBySize.addAll(allApps);
        appsByName.addAll(allApps);
        Collections.sort(appsBySize, AppManager.SIZE_COMPARATOR);
        Collections.sort(appsByName, AppManager.INSTALL_TIME_COMPARATOR);
        progressLayout.setVisibility(View.GONE);
        sortByOrder(orderWay);
      }
    });
  }

  private void initOrderPopup() {
    View contentView = LayoutInflater.from(AppManagerActivity.this).inflate(R.layout.switch_pop_layout, null, false);
    ImageView dismiss = contentView.findViewById(R.id.dismiss_pop);
    TextView sizeText = contentView.findViewById(R.id.pop_orderby_size);
    TextView appName = contentView.findViewById(R.id.pop_orderby_app);
    orderAppIcon = contentView.findViewById(R.id.pop_orderby_app_icon);
    orderSizeIcon = contentView.findViewById(R.id.pop_orderby_size_icon);

    dismiss.setOnClickListener(this);
    sizeText.setOnClickListener(this);
    appName.setOnClickListener(this);
    // The last argument makes it not focusable. With outside touch and a background drawable set,
    // a tap outside closes it.
    orderPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      orderPopup.setElevation(DisplayUtils.dipToPx(AppManagerActivity.this, 8));
    }
    orderPopup.setBackgroundDrawable(new BitmapDrawable());
    orderPopup.setOutsideTouchable(true);
  }

  private void showOrderPopup() {
    if (orderPopup != null && !orderPopup.isShowing()) {
      int elevation = DisplayUtils.dipToPx(AppManagerActivity.this, 8);
      // The negative y offset of 45dp raises the popup so it covers the order switch it drops down
      // from.
      orderPopup.showAsDropDown(orderWayLayout, 0, - DisplayUtils.dipToPx(AppManagerActivity.this, 45));
    }
  }

  private void dismissOrderPopup() {
    if (orderPopup != null && orderPopup.isShowing()) {
      orderPopup.dismiss();
    }
  }

  private void showUsageAccessDialog() {
    final Dialog dialog =
        new Dialog(AppManagerActivity.this, R.style.DialogTransparent);
    View customView = LayoutInflater.from(AppManagerActivity.this).inflate(R.layout.apk_size_permission_dialog_layout, null, false);
    TextView tipText = customView.findViewById(R.id.dialog_message);
    tipText
        .setText(String.format(getString(R.string.size_permission_dialog_message),
            getResources().getString(R.string.app_name)));
    Button grantButton = customView.findViewById(R.id.grant);
    grantButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // The settings screen is started for result with REQUEST_USAGE_ACCESS, so onActivityResult
        // can check again whether access was granted when the user returns.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityForResult(intent, REQUEST_USAGE_ACCESS);
      dialog.dismiss();
      }
    });
    ImageView close = customView.findViewById(R.id.closeBtn);
    close.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.setContentView(customView);
    Window window = dialog.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    window.setGravity(Gravity.CENTER);//默认就是center，可设可不设
    dialog.show();
    // Window attributes are applied after show, once the window exists with its content.
    window.setAttributes(layoutParams);
    dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
  }
}
