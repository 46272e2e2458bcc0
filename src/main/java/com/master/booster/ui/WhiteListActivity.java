/*
 * Lets the user choose which launchable apps belong on a whitelist of package names. Loading the
 * list of apps is slow, so it runs on a worker and then swaps into the adapter. Each row's
 * checkbox adds its app's package name to the in-memory set, or removes it. Both the OK and back
 * buttons write that set to AppSettings and then finish, and every finish uses the slide-out
 * animation. The set is filled in loadApps and shared by the checkbox listeners and saveWhiteList.
 */
package com.master.booster.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.AppInfo;
import app.util.AppManager;
import app.util.AppSettings;
import app.util.BaseActivity;
import app.util.BitmapUtils;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WhiteListActivity extends BaseActivity {
    private static final String TAG = "WhiteListActivity";
    private Button okButton;
    private ImageView backButton;
    private ListView listView;
    private List<AppInfo> apps = new ArrayList<>();
    private LayoutInflater inflater;
    private PackageManager packageManager;
    private AppListAdapter appAdapter;

    private Set<String> whiteList;

    private Object lock = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.applyTaskDescription(this);
        setContentView(R.layout.activity_whitelist);
        inflater = LayoutInflater.from(getApplicationContext());
        packageManager = getPackageManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaque(getResources().getColor(R.color.colorTopBack)));
        }
        initViews();

        loadApps();
    }

    private void initViews() {
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWhiteList();
                finish();
            }
        });

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWhiteList();
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lv_whitelist);
        appAdapter = new AppListAdapter();
        listView.setAdapter(appAdapter);
    }

    private void loadApps() { //获取全部App信息，由于时间消耗较长，因此将本方法放在异步中
        synchronized (lock) { //同步块，注意锁在多线程编程中的运用
            // apps starts empty, so getView is not called before the worker's result arrives. That
            // means whiteList is always assigned before any checkbox listener touches it.
            whiteList = AppSettings.getInstance().getWhiteList();
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final List<AppInfo> loaded = AppManager.getInstance(WhiteListActivity.this).loadLaunchableApps(getApplicationContext(), packageManager, false);
                    TaskExecutor.postUi(new Runnable() {
                        @Override
                        public void run() {
                            // The whole list is replaced and then the adapter is notified, so
                            // getCount and getItem change together.
                            apps = loaded;
                            appAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Every method reads the apps field when it is called, so replacing that field and notifying
     * is enough to show a new list.
     */
    class AppListAdapter extends BaseAdapter { // 创建App列表的Adapter

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder h;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.add_to_ignore_list_item, parent, false);
                h = new AppViewHolder();
                h.icon = (ImageView) convertView.findViewById(R.id.iv_adding_ignored_app_icon);
                h.name = (TextView) convertView.findViewById(R.id.tv_adding_ignored_app_name);
                h.checkBox = (CheckBox) convertView.findViewById(R.id.cb_adding_ignored_app_checkbox);
                convertView.setTag(h);
            } else {
                // A recycled row still shows its previous app. Clearing the icon and name keeps
                // that stale data off screen until this row's load finishes.
                h = (AppViewHolder) convertView.getTag();
                h.icon.setImageBitmap(null);
                h.name.setText("");
            }

            final AppInfo info = apps.get(position);

            final AppViewHolder finalHolder = h;
            // The listener must be replaced before setChecked. If it were not, the old listener
            // would fire and edit the previous app's entry. With the new one in place, setChecked
            // can only re-add a name that is present or remove one that is absent, so the set does
            // not change. For example, if app B is not in the set, the row is set to unchecked,
            // the listener calls remove(B) and nothing happens.
            h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // whiteList is a Set, so checking a box twice keeps a single entry.
                        whiteList.add(info.appInfo.packageName);
                    } else {
                        whiteList.remove(info.appInfo.packageName);
                    }
                }
            });
            h.checkBox.setChecked(whiteList.contains(info.appInfo.packageName));

            // Name and icon are filled in later from a worker; a task only writes into the row if
            // the row still shows the app it was started for.
            h.icon.setTag(info);
            // Each bind starts a new task, even when the same row is rebound to the same app.
            TaskExecutor.execute(new Runnable() {
                public void run() { // App名字和图标的加载放入异步中
                    final String name = info.appName;
                    // Loading the icon and converting it to a bitmap both happen on the worker,
                    // not in getView.
                    final Bitmap bitmap = AppManager.drawableToBitmap(info.appInfo.loadIcon(packageManager));

                    TaskExecutor.postUi(new Runnable() {
                        public void run() {
                            if (finalHolder.icon.getTag() != info) {
                                return;
                            }
                            finalHolder.icon.setImageBitmap(bitmap);
                            finalHolder.name.setText(name);
                        }
                    });
                }
            });

            return convertView;
        }

        class AppViewHolder {
            public ImageView icon;
            public TextView name;
            public CheckBox checkBox;
        }
    }

    private void saveWhiteList() {
        AppSettings.getInstance().setWhiteList(whiteList);
    }


    /**
     * Because finish is overridden here, both buttons and any other close path play the same exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
