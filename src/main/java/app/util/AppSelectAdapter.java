/*
 * Feeds a ListView with installed apps, each row showing an icon, a label and a checkbox image,
 * and lets the user tick apps by tapping rows. The set of ticked package names is loaded from
 * AppPreferences when the adapter is built and is shared by every row. Each tap adds or removes
 * one package, redraws that row's box at once and writes the whole set back to the preferences.
 * setApps replaces the rows and redraws the list.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppSelectAdapter extends BaseAdapter {
    private static final String TAG = "us";
    private Context context;
    private List<AppInfo> apps = new ArrayList<>();
    /**
     * Package names currently ticked. The constructor replaces it with the set from the
     * preferences, and that same object is changed and saved on each tap.
     */
    private Set<String> selectedPackages = new HashSet<>();

    public AppSelectAdapter(Context context) {
        this.context = context;
        selectedPackages = AppPreferences.getInstance().getSelectedPackages();
    }

    /**
     * Copies into the adapter's own list rather than keeping the caller's list, so later changes
     * to the argument do not alter the rows until setApps is called again.
     */
    public void setApps(List<AppInfo> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppSelectViewHolder holder;
        // Inflates the row and caches its child views in a holder only when no view is recycled; a
        // recycled row reuses the holder stored as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list, parent, false);
            holder = new AppSelectViewHolder();
            holder.icon = convertView.findViewById(R.id.appIconIv);
            holder.name = convertView.findViewById(R.id.appNameTv);
            holder.check = convertView.findViewById(R.id.checkIv);
            convertView.setTag(holder);
        } else {
            holder = (AppSelectViewHolder) convertView.getTag();
        }
        AppInfo appInfo = apps.get(position);
        holder.name.setText(appInfo.appName);
        ApplicationInfo app = appInfo.appInfo;
        holder.icon.setImageDrawable(appInfo.appIcon);

        final String packageName = app.packageName;
        // The box is set on both branches because a recycled row may still show the previous app's
        // state.
        if (selectedPackages.contains(packageName)) {
            holder.check.setImageResource(R.drawable.ic_check_box_checked_blue);
        } else {
            holder.check.setImageResource(R.drawable.ic_check_box_unchecked_blue);
        }

        final AppSelectViewHolder clickHolder = holder;
        // A new listener replaces the old one on every bind, so a recycled row toggles the package
        // of its current position, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedPackages.contains(packageName)) {
                    selectedPackages.add(packageName);
                    clickHolder.check.setImageResource(R.drawable.ic_check_box_checked_blue);
                } else {
                    selectedPackages.remove(packageName);
                    clickHolder.check.setImageResource(R.drawable.ic_check_box_unchecked_blue);
                }
                AppPreferences.getInstance().setSelectedPackages(selectedPackages);
            }
        });

        return convertView;
    }

    class AppSelectViewHolder {
        ImageView icon, check;
        TextView name;
    }
}
