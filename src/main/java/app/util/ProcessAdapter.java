/*
 * Adapts a list of AppInfo rows for an Android list view, each row showing icon, name, memory and
 * a checkbox image. Selection is a set of package names held by reference, so the caller's set
 * changes as rows are toggled, and each toggle reports the new set size to a SelectionListener.
 * Rows reuse recycled views through a ViewHolder stored as the view's tag.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.HashSet;
import java.util.List;

public class ProcessAdapter extends BaseAdapter {

    private static final String TAG = "un";
    private List<AppInfo> items;
    private LayoutInflater inflater = null;
    private Context context;
    private SelectionListener selectionListener;
    /**
     * The set given to the constructor or setter is stored as is, not copied, and toggles write
     * into it.
     */
    private HashSet<String> selectedPackages;
    private PackageManager packageManager;

    public ProcessAdapter(Context context, PackageManager packageManager, HashSet hashSet, List<AppInfo> items) {
        this.context = context;
        this.items = items;
        this.selectedPackages = hashSet;
        this.packageManager = packageManager;
        inflater = LayoutInflater.from(context.getApplicationContext());
    }

    /**
     * Leaves items, the selected set and the listener unset: getCount reports 0 until setItems,
     * and setSelectedPackages must be called before any row is drawn, since getView reads the set.
     */
    public ProcessAdapter(Context context, PackageManager packageManager) {
        this.context = context;
        this.packageManager = packageManager;
        inflater = LayoutInflater.from(context.getApplicationContext());
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public List<AppInfo> getItems() {
        return items;
    }

    public void setItems(List<AppInfo> items) {
        this.items = items;
    }

    public HashSet<String> getSelectedPackages() {
        return this.selectedPackages;
    }

    public void setSelectedPackages(HashSet<String> selectedPackages) {
        this.selectedPackages = selectedPackages;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Positions double as ids, so an id names a different app once items changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tasklist_item_green, null, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.memory = (TextView) convertView.findViewById(R.id.tv_memory);
            holder.check = (ImageView) convertView.findViewById(R.id.app_check_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows get the check image made visible again on every bind.
        holder.check.setVisibility(View.VISIBLE);

        final AppInfo appInfo = items.get(position);

        holder.icon.setImageDrawable(appInfo.appIcon);
        holder.name.setText(appInfo.appName);
        long mem = appInfo.memory;

        // A memory of -1 hides the text view, though the text is still formatted and set below;
        // other values are formatted after multiplying by 1024, so 2048 is passed as 2097152.
        if (appInfo.memory == -1) {
            holder.memory.setVisibility(View.GONE);
        } else {
            holder.memory.setVisibility(View.VISIBLE);
        }
        String memsize = SizeFormatter2.formatBytes(mem * 1024);
        holder.memory.setText(memsize);

        // The listener is set on every bind so a recycled row toggles the app it now shows, not
        // the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelection(appInfo, holder, view);
            }
        });

        // The check image is set on every bind because a recycled row may still show the previous
        // app's state.
        if (selectedPackages.contains(appInfo.packageName)) {
            holder.check.setImageResource(R.drawable.ic_check_box_checked_blue);
        } else {
            holder.check.setImageResource(R.drawable.ic_check_box_unchecked_blue);
        }

        return convertView;
    }

    /**
     * Updates the set and this row's image directly, without notifyDataSetChanged;
     * selectionListener must be set before the first click.
     */
    private void toggleSelection(AppInfo appInfo, ViewHolder viewHolder, View view) {
        if (selectedPackages.contains(appInfo.packageName)) {
            selectedPackages.remove(appInfo.packageName);
            viewHolder.check.setImageResource(R.drawable.ic_check_box_unchecked_blue);
        } else {
            selectedPackages.add(appInfo.packageName);
            viewHolder.check.setImageResource(R.drawable.ic_check_box_checked_blue);
        }
        selectionListener.onSelectionChanged(selectedPackages.size());
    }

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

    /**
     * Holds one row's child views so getView can skip findViewById on recycled rows.
     */
    class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView memory;
        public ImageView check;
    }
}
