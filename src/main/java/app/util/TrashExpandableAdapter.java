/*
 * Adapts a list of TrashGroups to an ExpandableListView: each group row has an icon, title, size
 * and three-state check box. A child that is itself a TrashGroup is shown as an embedded
 * TrashExpandableListView. That nested list has its own NestedAdapter covering just that one
 * group, giving a second expandable level. Plain children are bound by createChildView. Nested
 * adapters keep this adapter as parent, and refreshAll routes notifications by that link: a nested
 * adapter only notifies its parent, while a root adapter notifies its own observers and then every
 * sub adapter it created. Check-box changes flow through ChildCheckListener, which updates the
 * item, refreshes and reports to the ChangeListener.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;
import com.master.booster.view.CheckBoxThreeStates;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrashExpandableAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {

    /**
     * View-type tags. TYPE_GROUP marks plain child rows built by createChildView, and TYPE_CHILD
     * marks embedded nested list views; getChildType returns the same values.
     */
    private final static int TYPE_GROUP = 0;
    private final static int TYPE_CHILD = TYPE_GROUP + 1;

    protected final Context context;
    protected List<TrashGroup> groups;
    protected final ChangeListener listener;
    protected final ExpandableListView.OnChildClickListener childClickListener;
    protected final LayoutInflater inflater;
    /**
     * Protected so subclasses can change them. NestedAdapter and createChildView compare
     * groupLayout and childLayout against the second-level layout.
     */
    protected int groupLayout = R.layout.trash_clean_base_item;
    protected int childLayout = R.layout.trash_clean_second_level_item;
    /**
     * Gains one NestedAdapter each time createNestedView creates a new nested list; no shown code
     * removes entries.
     */
    protected List<TrashExpandableAdapter> subAdapters = new ArrayList<>();
    private final ExpandableListView listView;
    /**
     * Null for a top-level adapter; set to the owning adapter for a NestedAdapter.
     */
    private final TrashExpandableAdapter parent;


    public TrashExpandableAdapter(Context context, List<TrashGroup> groups,
                                  ChangeListener changeListener,
                                  ExpandableListView.OnChildClickListener childClickListener,
                                  ExpandableListView listView) {
        // Creates a top-level adapter with no parent.
        this(context, groups, changeListener, null, childClickListener, listView);
    }

    public TrashExpandableAdapter(Context context, List<TrashGroup> groups,
                                  ChangeListener changeListener,
                                  TrashExpandableAdapter parentAdapter,
                                  ExpandableListView.OnChildClickListener childClickListener,
                                  ExpandableListView listView) {

        // Only these three are checked. listView is dereferenced in getGroupView, so it must be
        // non-null too; childClickListener may be null.
        if (context == null || groups == null || changeListener == null) {
            throw new IllegalArgumentException("Null args is not acceptable");
        }
        this.context = context;
        this.groups = groups;
        this.listener = changeListener;
        this.parent = parentAdapter;
        this.childClickListener = childClickListener;
        inflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose getChildren returns null counts as having zero children.
        List<TrashItem> children = groups.get(groupPosition).getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public List<TrashGroup> getGroups() {
        return groups;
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View retView;
        ViewHolder holder ;
        if (convertView == null) {
            retView = inflater.inflate(groupLayout, null);
            holder = createHolder(retView);
            retView.setTag(holder);
        } else {
            retView = convertView;
            holder = (ViewHolder) retView.getTag();
        }

        final TrashGroup group = groups.get(groupPosition);
        // The holder's listener is pointed at the current group before the check box is set. This
        // way the change callback sees a matching state and does nothing.
        holder.listener.item = group;
        holder.icon.setImageDrawable(group.getIcon());
        holder.title.setText(group.getTitle());
        holder.size.setVisibility(View.VISIBLE);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.size.setText(group.getSizeText());

        holder.checkBox.setChecked(group.isSelected(), group.isExpandable());
        holder.divider.setVisibility(View.VISIBLE);
        holder.dividerEnd.setVisibility(View.GONE);
        // The end divider shows under an expanded group and under the last group. For example,
        // with three groups, position 2 shows it even when collapsed, while a collapsed position 1
        // does not.
        if(listView.isGroupExpanded(groupPosition)) {
            holder.dividerEnd.setVisibility(View.VISIBLE);
        } else {
            holder.dividerEnd.setVisibility(View.GONE);
        }

        boolean isLastItem = groupPosition == groups.size()-1;
        if(isLastItem) {
            holder.dividerEnd.setVisibility(View.VISIBLE);
        }

        return retView;
    }

    /**
     * Package-private so NestedAdapter can extend it to add the indicator. Each view gets one
     * ChildCheckListener whose item is reassigned on every bind, so it always acts on the row's
     * current item.
     */
    ViewHolder createHolder(View rootView) {
        ViewHolder holder = new ViewHolder();
        ImageView icon = (ImageView) rootView.findViewById(android.support.v4.R.id.icon);
        TextView title = (TextView) rootView.findViewById(android.support.v4.R.id.title);
        TextView size = (TextView) rootView.findViewById(R.id.size);
        CheckBoxThreeStates checkBox = (CheckBoxThreeStates) rootView.findViewById(R.id.check);
        holder.icon = icon;
        holder.title = title;
        holder.size = size;
        holder.checkBox = checkBox;
        holder.listener = new ChildCheckListener();
        checkBox.setOnCheckedChangeListener(holder.listener);

        holder.divider = rootView.findViewById(R.id.second_level_divider);
        holder.dividerEnd = rootView.findViewById(R.id.second_level_divider_end);

        return holder;
    }

    /**
     * Binds a plain, non-group child row and returns a view tagged TYPE_GROUP so it can be
     * recognised when recycled.
     */
    protected View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View retView = convertView;
        ViewHolder holder;

        TrashGroup group = groups.get(groupPosition);
        TrashItem childItem = group.getChildren().get(childPosition);

        boolean recreate = convertView == null;

        // Below API level 8, the type tag of a recycled view is checked, and a new view is
        // inflated unless the old one was tagged TYPE_GROUP by this method. On later levels the
        // list is relied on to pass back a view of the same child type.
        if (convertView != null && Build.VERSION.SDK_INT < 8) {
            Integer type = (Integer) convertView.getTag(R.id.trash_clean_view_type);
            recreate = type == null || type.intValue() != TYPE_GROUP;
        }
        if (recreate) {
            retView = inflater.inflate(childLayout, null);

            // In the second-level layout, the expand indicator is hidden for plain items because
            // they have no children to expand.
            if (childLayout == R.layout.trash_clean_second_level_item) {
                ImageView indicator = (ImageView) retView.findViewById(R.id.indicator);
                indicator.setVisibility(View.INVISIBLE);
            }

            ImageView icon = (ImageView) retView.findViewById(android.support.v4.R.id.icon);
            TextView title = (TextView) retView.findViewById(android.support.v4.R.id.title);
            TextView size = (TextView) retView.findViewById(R.id.size);
            CheckBoxThreeStates checkBox = (CheckBoxThreeStates) retView.findViewById(R.id.check);
            LinearLayout summary = (LinearLayout) retView.findViewById(R.id.summary);
            TextView summaryFirst = (TextView) retView.findViewById(R.id.summary_fst);
            TextView summarySecond = (TextView) retView.findViewById(R.id.summary_snd);

            holder = new ViewHolder();

            holder.icon = icon;
            holder.title = title;
            holder.size = size;
            holder.checkBox = checkBox;
            holder.listener = new ChildCheckListener();

            holder.summary = summary;
            holder.summaryFirst = summaryFirst;
            holder.summarySecond = summarySecond;

            checkBox.setOnCheckedChangeListener(holder.listener);

            holder.divider = retView.findViewById(R.id.second_level_divider);
            holder.dividerEnd = retView.findViewById(R.id.second_level_divider_end);

            retView.setTag(holder);
            retView.setTag(R.id.trash_clean_view_type, TYPE_GROUP);
        } else {
            holder = (ViewHolder) retView.getTag();
        }
        // APK items get their icon through ImageCache, using the default APK drawable plus an
        // AppIconRequest for the file path. Their summary line shows the version and install
        // status. This branch uses summary without a null check, so APK items need a child layout
        // that contains it.
        if (childItem instanceof UselessApkGroup.ApkItem) {//Apk分组中的Item
            UselessApkGroup.ApkItem apkItem = (UselessApkGroup.ApkItem) childItem;
            ImageCache.getInstance().load(holder.icon, BoostApplication.getInstance().getResources().getDrawable(R.drawable.transhcleaning_apktrash),
                    new AppIconRequest(apkItem.apkFile.path));
            holder.summary.setVisibility(View.VISIBLE);
            holder.summaryFirst.setText(apkItem.getVersion());
            holder.summarySecond.setText(apkItem.getInstallStatus());
        } else {
            // Sets the icon view's tag under the ImageCache.PLACEHOLDER_ICON key to false before
            // assigning the item's own drawable. summary is null-checked here because not every
            // child layout has it.
            holder.icon.setTag(ImageCache.PLACEHOLDER_ICON, false);
            holder.icon.setImageDrawable(childItem.getIcon());

            if (holder.summary != null) {
                holder.summary.setVisibility(View.GONE);
            }
        }

        //系统缓存组中的缓存条目不允许勾选。
        if (group instanceof SystemCacheTrashGroup) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        holder.title.setText(childItem.getTitle());
        holder.size.setText(childItem.getSizeText());
        //避免触发监听器刷新
        holder.listener.item = childItem;
        // setChecked fires onCheckedChanged. Because item was already set to childItem, isSelected
        // equals isChecked and the listener returns without refreshing.
        holder.checkBox.setChecked(childItem.isSelected(), childItem.isExpandable());
        // Children other than the last show only the end divider.
        if (holder.divider != null) {
            holder.divider.setVisibility(View.GONE);
        }
        if (holder.dividerEnd != null) {
            holder.dividerEnd.setVisibility(View.VISIBLE);
        }

        // The last child of a group shows no dividers.
        if (childPosition == group.getChildren().size()-1) {
            holder.divider.setVisibility(View.GONE);
            holder.dividerEnd.setVisibility(View.GONE);
        }
        return retView;
    }

    /**
     * Wraps a child TrashGroup in a one-element list and shows it through an embedded
     * TrashExpandableListView. That list's NestedAdapter either is created here or, when a view is
     * recycled, has its groups replaced.
     */
    protected View createNestedView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TrashExpandableListView retView;
        TrashGroup childGroup = (TrashGroup) groups.get(groupPosition).getChildren().get(childPosition);
        List<TrashGroup> nestedGroups = new ArrayList<>(1);
        nestedGroups.add(childGroup);

        boolean recreate = convertView == null;
        // Tells the NestedAdapter whether this is the first nested group, so it can hide that
        // group's top divider.
        boolean firstChild = childPosition == 0;

        if (convertView != null && Build.VERSION.SDK_INT < 8) {
            Integer type = (Integer) convertView.getTag(R.id.trash_clean_view_type);

            recreate = type == null || type.intValue() != TYPE_CHILD;
        }
        // A new nested list shares the outer child-click listener, uses this adapter's
        // onGroupClick, and its adapter is added to subAdapters so refreshAll from the root
        // reaches it.
        if (recreate) {
            retView = new TrashExpandableListView(context);
            retView.setOnChildClickListener(childClickListener);
            retView.setOnGroupClickListener(this);

            TrashExpandableListView.NestedAdapter nestedAdapter = createNestedAdapter(nestedGroups, retView);

            nestedAdapter.setFirstChild(firstChild);

            subAdapters.add(nestedAdapter);
            retView.setAdapter(nestedAdapter);
            retView.setTag(R.id.trash_clean_view_type, TYPE_CHILD);
        } else {
            // A recycled nested list keeps its adapter; only groups and the first-child flag
            // change, followed by a local notifySelf.
            retView = (TrashExpandableListView) convertView;

            TrashExpandableAdapter nestedAdapter = (TrashExpandableAdapter) retView.getExpandableListAdapter();
            ((TrashExpandableListView.NestedAdapter) nestedAdapter).setFirstChild(firstChild);

            nestedAdapter.groups = nestedGroups;
            nestedAdapter.notifySelf();
        }
        // The expand state is restored from SubTrashGroup.expanded, because a recycled list view
        // may still be expanded for a different group. Other TrashGroup types keep whatever state
        // the recycled view had.
        if (childGroup instanceof SubTrashGroup) {
            if (((SubTrashGroup) childGroup).expanded) {
                if(!retView.isGroupExpanded(0)) {
                    retView.expandGroup(0);
                }
            } else {
                if (retView.isGroupExpanded(0)) {
                    retView.collapseGroup(0);
                }
            }
        }
        return retView;
    }

    /**
     * Factory hook so subclasses can supply a different nested adapter. Each nested adapter gets
     * this adapter as its parent and shares the same ChangeListener.
     */
    protected TrashExpandableListView.NestedAdapter createNestedAdapter(List<TrashGroup> groups, TrashExpandableListView listView) {
        return new TrashExpandableListView.NestedAdapter(context, groups, listener, this, listView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Chooses the row builder by the child's runtime type: TrashGroup children become nested
        // lists, and everything else becomes a plain row.
        TrashItem childItem = groups.get(groupPosition).getChildren().get(childPosition);
        if (childItem instanceof TrashGroup) {
            return createNestedView(groupPosition, childPosition, isLastChild, convertView, parent);
        } else {
            return createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        TrashGroup group = groups.get(groupPosition);
        if (group != null) {
            List<TrashItem> items = group.getChildren();
            if (items != null && !items.isEmpty()) {
                TrashItem firstChild = items.get(0);
                if (!(firstChild instanceof BaseTrashItem)) {
                    return TYPE_CHILD;
                }
            }
            return TYPE_GROUP;
        }
        return super.getChildType(groupPosition, childPosition);
    }

    @Override
    public int getChildTypeCount() {
        return TYPE_CHILD + 1;
    }

    @Override
    public void notifyDataSetChanged() {
        refreshAll();
    }

    /**
     * Called on a nested adapter, this notifies only the parent's observers. Called on the root,
     * it notifies the root's observers and then each sub adapter.
     */
    final void refreshAll() {
        if (parent != null) {
            parent.notifySelf();
        } else {
            super.notifyDataSetChanged();
            for (TrashExpandableAdapter adapter : subAdapters) {
                adapter.notifySelf();
            }
        }
    }

    /**
     * Notifies only this adapter's own observers, through the base class, without any routing.
     * This is what lets refreshAll avoid bouncing between parent and child.
     */
    final void notifySelf() {
        super.notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Installed on nested lists. It reads the adapter from the clicked list view rather than using
     * this one, so it works for any nested list. SubTrashGroup.expanded is set to the new state
     * before the group is toggled. Returning true consumes the click, so the list's default expand
     * handling does not run a second time.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expendableListView, View view, int gPosition, long id) {
        if (expendableListView instanceof ExpandableListView) {
            ViewHolder holder = (ViewHolder) view.getTag();
            TrashExpandableAdapter adapter = (TrashExpandableAdapter) expendableListView.getExpandableListAdapter();
            List<TrashGroup> trashGroups = adapter.getGroups();
            TrashGroup trashGroup = trashGroups.get(gPosition);
            boolean group = expendableListView.isGroupExpanded(gPosition);

            if(trashGroup instanceof SubTrashGroup) {
                ((SubTrashGroup) trashGroup).expanded = !group;
            }

            if(group) {
                expendableListView.collapseGroup(gPosition);
            } else {
                expendableListView.expandGroup(gPosition);
            }
            return true;
        }
        return false;
    }

    /**
     * Collects the selected files of all groups.
     *
     * @return selected items
     */
    public List<ApkInfo> getAllItems() {
        // Order follows the groups, then each group's own order; items appearing in more than one
        // group are not de-duplicated.
        ArrayList<ApkInfo> selectedTrash = new ArrayList<>();
        Iterator<TrashGroup> iterator = groups.iterator();
        while (iterator.hasNext()){
            selectedTrash.addAll(iterator.next().getSelectedFiles());
        }
        return selectedTrash;
    }

    /**
     * Bridges a row's check box to its current item. The state guard makes programmatic setChecked
     * calls that match the model no-ops; only real changes update the item, refresh the adapters
     * and call onDataChanged.
     */
    public class ChildCheckListener implements CompoundButton.OnCheckedChangeListener {
        TrashItem item;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (item != null && item.isSelected() != isChecked) {
                item.setSelected(isChecked, true);
                refreshAll();
                listener.onDataChanged();
            }
        }
    }

    /**
     * Not every field is filled for every row: indicator is set only by
     * NestedAdapter.createHolder, and the summary fields only by createChildView.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView size;
        public CheckBoxThreeStates checkBox;
        public ChildCheckListener listener;
        public ImageView indicator;
        public LinearLayout summary;
        public TextView summaryFirst;
        public TextView summarySecond;


        public View divider;
        public View dividerEnd;
    }

    /**
     * Called after each user-driven selection change made through a ChildCheckListener.
     */
    public interface ChangeListener {
        void onDataChanged();
    }
}
