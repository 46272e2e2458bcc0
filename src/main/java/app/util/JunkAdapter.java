/*
 * Drives a two-level junk-clean list. Each group row is a TrashGroup with a title, an icon, a size
 * and a checkbox, and each child row is a new nested expandable list backed by TrashDetailAdapter.
 * Tapping a group's box flips its selected flag, redraws the list and calls onGroupChanged on the
 * JunkAdapterListener; every nested adapter receives the same listener. arrowMode switches group
 * rows between a visible arrow with the group's own size and a hidden arrow with sizes taken from
 * groupSizes. getAllChildItems and getTotalSize collect the selected content across all groups.
 */
package app.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;
import com.master.booster.view.CustomExpListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter of junk clean expandable list view; each child row holds a nested expandable list
 */
public class JunkAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ParentLevelAdapter";
    private final Context context;
    private LayoutInflater inflater;
    /**
     * The list is kept by reference, not copied, so selection changes made here are visible to the
     * code that passed it in.
     */
    private List<TrashGroup> groups;
    /**
     * Indexed like groups; getGroupView reads the entry at each group position, so this list needs
     * at least as many entries as groups.
     */
    private List<ToggleState> sizeInfos;
    /**
     * Built new in the constructor, with true for each group index from 0 to groups.size() - 1.
     */
    private HashMap<Integer, Boolean> selectedMap;
    /**
     * When true, the group row shows the expand arrow and the group's own size; when false, the
     * arrow is hidden and the size comes from groupSizes.
     */
    private boolean arrowMode;
    /**
     * Indexed by group position and read only when arrowMode is off.
     */
    private ArrayList<Long> groupSizes;
    private boolean[][] childChecked;
    private JunkAdapterListener callback;

    public JunkAdapter(Context context, List<TrashGroup> groups, List<ToggleState> sizeInfos, HashMap<Integer, Boolean> selectedMap,
            boolean arrowMode, ArrayList<Long> groupSizes, boolean[][] receivedChildChecked, TextView textView) {
        this.context = context;
        this.groups = groups;
        this.sizeInfos = sizeInfos;
        this.selectedMap = new HashMap<>();
        this.arrowMode = arrowMode;
        this.groupSizes = groupSizes;
        this.childChecked = receivedChildChecked;
        for (int i = 0; i < this.groups.size(); i++) {
            this.selectedMap.put(i, true);
        }
        // The inflater comes from the application context, not from the context passed in.
        this.inflater = LayoutInflater.from(BoostApplication.getContext());
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    public JunkAdapterListener getCallback() {
        return callback;
    }

    public void setCallback(JunkAdapterListener callback) {
        this.callback = callback;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child index itself, not a TrashItem; getChildView reads the item from groups
        // directly.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each call builds a new nested list and adapter and ignores convertView, so no child row
        // is recycled. The nested adapter gets the current callback; a child without rows of its
        // own is drawn compact.
        TrashItem childTrashItem = (TrashItem) groups.get(groupPosition).getChildren().get(childPosition);
        final CustomExpListView secondExpandableListView = new CustomExpListView(context);
        secondExpandableListView.setDivider(null);
        final TrashDetailAdapter childAdapter = new TrashDetailAdapter(context, childTrashItem, groups.get(groupPosition), this, !(childTrashItem instanceof TrashGroup));
        childAdapter.setListener(callback);
        secondExpandableListView.setAdapter(childAdapter);
        secondExpandableListView.setGroupIndicator(null);
        return secondExpandableListView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_expandable_listview, parent, false);
        }
        TextView titileTextView = (TextView) convertView.findViewById(R.id.item_expandable_name_text);
        TextView sizeTextView = (TextView) convertView.findViewById(R.id.item_expandable_size_text);
        ImageView logoImage = (ImageView) convertView.findViewById(R.id.item_expandable_logo);
        ImageView upOrDownImage = (ImageView) convertView.findViewById(R.id.item_expandable_image_upOrdown);
        final ImageView checkedImage = (ImageView) convertView.findViewById(R.id.item_expandable_image_checked);
        // The arrow points up while the group is open and down while it is closed.
        if (arrowMode) {
            upOrDownImage.setVisibility(View.VISIBLE);
            if (isExpanded) {
                upOrDownImage.setImageResource(R.drawable.ic_arrow_up);
            } else {
                upOrDownImage.setImageResource(R.drawable.ic_arrow_down);
            }
        } else {
            upOrDownImage.setVisibility(View.INVISIBLE);
        }

        TrashGroup trashGroup = groups.get(groupPosition);
        titileTextView.setText(trashGroup.getTitle());
        
        // load image
        Drawable drawable = trashGroup.getIcon();
        logoImage.setImageDrawable(drawable);
        // For example, with arrowMode off and groupSizes [1024, 0], group 0 shows
        // formatBytes(1024). If groupSizes is empty, the size view keeps whatever text it already
        // had.
        if (!arrowMode) {
            if (groupSizes.size() != 0) {
                sizeTextView.setText(SizeFormatter2.formatBytes(groupSizes.get(groupPosition)));
            }
        } else {
            // set text
            sizeTextView.setText(SizeFormatter2.formatBytes(trashGroup.getSize()));
        }

        // When this group's ToggleState is enabled and getTimestamp returns a non-zero value, the
        // size text is replaced by that value formatted as bytes. A value of zero leaves the
        // earlier text.
        if (sizeInfos.get(groupPosition).isEnabled()) {
            long s = sizeInfos.get(groupPosition).getTimestamp();
            if (s != 0) {
                sizeTextView.setText(SizeFormatter2.formatBytes(s));
            }
        }
        checkedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip depends on the list entry's current flag, not on what the image shows,
                // and setSelected gets false as its second argument in both directions. The
                // callback is called without a null check, so setCallback must run before the
                // first tap.
                if (groups.get(groupPosition).isSelected()) {
                    checkedImage.setBackgroundResource(R.drawable.ic_check_box_unchecked_blue);
                    groups.get(groupPosition).setSelected(false, false);
                    notifyDataSetChanged();
                } else {
                    checkedImage.setBackgroundResource(R.drawable.ic_check_box_checked_blue);
                    groups.get(groupPosition).setSelected(true, false);
                    notifyDataSetChanged();
                }
                JunkAdapter.this.callback.onGroupChanged();
            }
        });
        // Setting the arrow-mode size again here means it replaces any ToggleState override
        // applied above.
        if (arrowMode) {
            sizeTextView.setText(SizeFormatter2.formatBytes(trashGroup.getSize()));
        }
        // In arrow mode an expandable group always shows checked, whatever its selected flag;
        // otherwise the box follows isSelected.
        if (arrowMode && groups.get(groupPosition).isExpandable()) {
            checkedImage.setBackgroundResource(R.drawable.ic_check_box_checked_blue);
        } else if (groups.get(groupPosition).isSelected()) {
            checkedImage.setBackgroundResource(R.drawable.ic_check_box_checked_blue);
        } else {
            checkedImage.setBackgroundResource(R.drawable.ic_check_box_unchecked_blue);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are the positions themselves, as returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Collects each group's selected files, in group order, into a new list; with no groups the
     * list is empty.
     */
    public List<ApkInfo> getAllChildItems() {
        List<ApkInfo> childTrashInfoList = new ArrayList<>();
        for (TrashGroup trashGroup : groups) {
            childTrashInfoList.addAll(trashGroup.getSelectedFiles());
        }
        return childTrashInfoList;
    }

    /**
     * Sums getSelectedSize over all groups and returns 0 when there are none. For example,
     * selected sizes of 300 and 700 give 1000.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (TrashGroup trashGroup : groups) {
            totalSize += trashGroup.getSelectedSize();
        }
        return totalSize;
    }

    public interface JunkAdapterListener {
        void onGroupChanged();
    }


}
