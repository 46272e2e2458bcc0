/*
 * Shows notifications grouped by app in an ExpandableListView. Each group row is an
 * AppNotificationInfo with the app icon, the app name and an up or down arrow. Each child row is
 * one of its NotificationItems, showing a title, the post time and an optional message. setGroups
 * copies the groups and redraws the list. Tapping a child opens the launcher activity of the
 * group's app. The count and group lookups return 0 or null for out-of-range positions, while
 * getChild and the view methods index the lists directly.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationExpandableAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ur";
    private Context context;
    private List<AppNotificationInfo> groups = new ArrayList<>();

    public NotificationExpandableAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<AppNotificationInfo> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if (groups == null || groups.size() == 0) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position at or beyond the group count, or a group whose notification list is null,
        // gives 0 children. For example, with 2 groups, position 2 returns 0 without touching the
        // list.
        if (groupPosition < getGroupCount()) {
            List<NotificationItem> notificationList = groups.get(groupPosition).getNotifications();
            if (notificationList != null) {
                return notificationList.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A position past the end returns null instead of throwing.
        if (groupPosition < getGroupCount()) {
            return groups.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getGroup, this indexes straight into the lists, so an invalid position throws.
        return groups.get(groupPosition).getNotifications().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are positions, which shift when setGroups replaces the list, so they are
        // reported as not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_parent_item_layout, parent, false);
            holder = new GroupViewHolder();
            holder.icon = convertView.findViewById(R.id.app_icon);
            holder.name = convertView.findViewById(R.id.app_name);
            holder.indicator = convertView.findViewById(R.id.expand_indicator);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // All three views are set visible on each bind so that a recycled group row shows them.
        holder.name.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.indicator.setVisibility(View.VISIBLE);

        if (isExpanded) {
            holder.indicator.setImageResource(R.drawable.ic_arrow_up);
        } else {
            holder.indicator.setImageResource(R.drawable.ic_arrow_down);
        }

        AppNotificationInfo info = groups.get(groupPosition);
        holder.name.setText(info.getAppName());
        holder.icon.setImageDrawable(info.getAppIcon());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            // Child rows reuse the hidden-notification row layout; its app icon is set to
            // INVISIBLE below, so it keeps its space but is not drawn.
            convertView = LayoutInflater.from(context).inflate(R.layout.hidden_notification_items_layout, parent, false);
            holder = new ChildViewHolder();

            holder.postTime = convertView.findViewById(R.id.post_time);
            holder.title = convertView.findViewById(R.id.notification_title);
            holder.message = convertView.findViewById(R.id.notification_message);
            holder.icon = convertView.findViewById(R.id.app_icon);
            holder.border = convertView.findViewById(R.id.bottom_border);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.icon.setVisibility(View.INVISIBLE);

        final AppNotificationInfo info = groups.get(groupPosition);

        final NotificationItem item = info.getNotifications().get(childPosition);
        holder.title.setText(item.getTitle());
        String time = TimeFormatter.getInstance(context).formatTime(item.getTime());
        holder.postTime.setText(time);

        // An empty or null message is hidden with GONE and shown again for recycled rows that have
        // one.
        if (TextUtils.isEmpty(item.getMessage())) {
            holder.message.setVisibility(View.GONE);
        } else {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(item.getMessage());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch uses the group's package name, so every child of a group opens the
                // same app.
                String packageName = info.getPackageName();
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // apps without a launcher activity have no launch intent
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false tells the list that child rows cannot be selected; each row's own click
        // listener handles taps.
        return false;
    }

    class GroupViewHolder {
        ImageView icon;
        TextView name;
        ImageView indicator;
    }

    class ChildViewHolder {
        TextView title, postTime, message;
        ImageView icon;
        View border;
    }
}
