/*
 * An ExpandableListView that sits inside a row of another list and sizes itself by content. When
 * it expands, its height becomes one group row plus one measured child row for each child of its
 * first group; when it collapses, it returns to wrap content. The row heights are read once in the
 * constructor, from a dimension resource and by measuring an inflated child layout. NestedAdapter
 * is its single-group adapter: it hides the top divider for the first nested group, sets an
 * up/down indicator, and re-runs the expand sizing whenever its data changes.
 */
package app.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.List;

class TrashExpandableListView extends ExpandableListView implements
        ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener {

    private final int dividerHeight;
    /**
     * Pixel heights fixed at construction; changing the child layout or dimensions after this has
     * no effect on an existing view.
     */
    private final int groupItemHeight;
    private final int childItemHeight;

    TrashExpandableListView(Context context) {
        // Uses the four-argument constructor so the trash-clean style is applied as the default
        // style resource; the selector is made transparent so taps leave no highlight.
        super(context, null, 0, R.style.MyWidget_ExpandableListView_ForTrashClean);
        setSelector(android.R.color.transparent);
        groupItemHeight = context.getResources().getDimensionPixelSize(R.dimen
                .list_item_height_second);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen
                .trash_clean_list_divider_height);
        View childView = LayoutInflater.from(context).inflate(R.layout.trash_clean_child_item, null);

        // Measure spec 0 means UNSPECIFIED with size 0, so the detached child row reports its
        // natural height.
        childView.measure(0, 0);
        childItemHeight = childView.getMeasuredHeight();

        setOnGroupCollapseListener(this);
        setOnGroupExpandListener(this);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Only below API level 8, collapsing also clears the SubTrashGroup.expanded flag of the
        // collapsed group.
        if (Build.VERSION.SDK_INT < 8) {
            TrashGroup group = ((TrashExpandableAdapter) getExpandableListAdapter())
                    .getGroups().get(groupPosition);
            if(group instanceof  SubTrashGroup) {
                ((SubTrashGroup) group).expanded = false;
            }
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // Params are null before the view is attached; AbsListView params are created because the
        // view sits inside a list row.
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Always sizes from group 0, whatever groupPosition is, because the nested adapter holds
        // one group. For example, a 48px group row and 40px child rows with 3 children give 48 + 3
        // × 40 = 168px; divider heights are not added.
        TrashExpandableAdapter adapter = ((TrashExpandableAdapter) getExpandableListAdapter());
        int itemCount = adapter.getGroups().get(0).getChildren().size();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.height = groupItemHeight + childItemHeight*itemCount;
        setLayoutParams(params);
    }

    /**
     * Adapter for one nested group. Its notifications stay local, its child rows are always plain
     * items, and it uses a single child view type.
     */
    public static class NestedAdapter extends TrashExpandableAdapter {

        private boolean firstChild = false;
        final TrashExpandableListView listView2;

        /**
         * @param firstChild 是否是第一个child
         */
        public void setFirstChild(boolean firstChild) {
            this.firstChild = firstChild;
        }

        NestedAdapter(Context context, List<TrashGroup> groups, ChangeListener changeListener,
                      TrashExpandableAdapter parent, TrashExpandableListView listView) {
            super(context, groups, changeListener, parent, null, listView);

            listView2 = listView;

            // After any data change, an expanded list recomputes its height, so adding or removing
            // children resizes the embedded list.
            registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (listView2.isGroupExpanded(0)) {
                        listView2.onGroupExpand(0);
                    }
                }
            });
        }

        @Override
        ViewHolder createHolder(View rootView) {
            ViewHolder holder = super.createHolder(rootView);
            holder.indicator = (ImageView) rootView.findViewById(R.id.indicator);
            return holder;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Reapplies the divider rules from the base class, then hides the top divider for the
            // first nested group.
            View retView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            ViewHolder holder = (ViewHolder) retView.getTag();
            holder.divider.setVisibility(View.VISIBLE);
            holder.dividerEnd.setVisibility(View.GONE);
            if(listView2.isGroupExpanded(groupPosition)) {
                holder.dividerEnd.setVisibility(View.VISIBLE);
            } else {
                holder.dividerEnd.setVisibility(View.GONE);
            }
            if(firstChild) {
                holder.divider.setVisibility(View.GONE);
            }
            // Only the second-level layout shows an indicator. It is hidden when the group has no
            // children; otherwise, for a SubTrashGroup, it shows up only when the flag says
            // expanded and the list agrees, and down in every other case.
            if (this.groupLayout == R.layout.trash_clean_second_level_item) {
                TrashGroup group = groups.get(groupPosition);
                List<TrashItem> children = group.getChildren();
                if (children == null || children.isEmpty()) {
                    holder.indicator.setVisibility(View.INVISIBLE);
                } else {
                    holder.indicator.setVisibility(View.VISIBLE);
                    if (group instanceof SubTrashGroup) {
                        SubTrashGroup subGroup = (SubTrashGroup) group;
                        Drawable indicator = context.getResources().getDrawable(subGroup.expanded
                                && listView2.isGroupExpanded(groupPosition)
                                ? R.mipmap.up : R.mipmap.down);
                        holder.indicator.setImageDrawable(indicator);
                    }
                }
            }
            return retView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Nested groups never contain further nested lists; every child row is built by
            // createChildView.
            return createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public void notifyDataSetChanged() {
            // Overrides the parent routing, so an outside notifyDataSetChanged call refreshes only
            // this nested list.
            super.notifySelf();
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // A single view type 0, which equals TYPE_GROUP, the tag that createChildView puts on
            // the rows it builds.
            return 0;
        }

        @Override
        public int getChildTypeCount() {
            return 1;
        }
    }
}
