/*
 * Lists hidden notifications in a ListView, one row per NotificationItem, showing the app icon,
 * the title, the formatted post time and an optional message. setNotifications copies the items
 * and redraws the list. getView binds each row and gives it a click listener that opens the
 * launcher activity of the app that posted the notification. The same context inflates the rows
 * and starts that activity.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.ArrayList;
import java.util.List;

public class HiddenNotificationAdapter extends BaseAdapter {
    private static final String TAG = "uq";
    private Context context;
    private List<NotificationItem> notifications = new ArrayList<>();

    public HiddenNotificationAdapter(Context context) {
        this.context = context;
    }

    public void setNotifications(List<NotificationItem> notifications) {
        this.notifications.clear();
        this.notifications.addAll(notifications);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (notifications == null || notifications.size() == 0) {
            return 0;
        }
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HiddenNotificationViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.hidden_notification_items_layout, parent, false);
            holder = new HiddenNotificationViewHolder();
            holder.icon = convertView.findViewById(R.id.app_icon);
            holder.postTime = convertView.findViewById(R.id.post_time);
            holder.title = convertView.findViewById(R.id.notification_title);
            holder.message = convertView.findViewById(R.id.notification_message);
            holder.border = convertView.findViewById(R.id.bottom_border);

            convertView.setTag(holder);
        } else {
            holder=(HiddenNotificationViewHolder) convertView.getTag();
        }
        // These views are set visible on every bind, so the row shows them whatever state the
        // recycled view was in.
        holder.icon.setVisibility(View.VISIBLE);
        holder.postTime.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
        holder.border.setVisibility(View.VISIBLE);

        final NotificationItem item = notifications.get(position);
        holder.icon.setImageDrawable(item.getAppIcon());
        holder.title.setText(item.getTitle());
        // The post time is rendered by the TimeFormatter instance for this context.
        String time = TimeFormatter.getInstance(context).formatTime(item.getTime());
        holder.postTime.setText(time);

        // When the message is null or empty, GONE hides the line so it takes no space. The else
        // branch shows it again for recycled rows that had it hidden.
        if (TextUtils.isEmpty(item.getMessage())) {
            holder.message.setVisibility(View.GONE);
        } else {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(item.getMessage());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from looking up or starting the launch intent is caught here, so a
                // failed launch leaves the list as it was. The exception is logged only when
                // RuntimeFlags.enabled is set.
                try {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                    context.startActivity(intent);
                } catch (Exception e) {
                    if (RuntimeFlags.enabled) {
                        Log.d(TAG, "exception:" + e.getMessage());
                    }
                }
            }
        });

        isEnabled(position);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    class HiddenNotificationViewHolder {
        ImageView icon;
        TextView title, postTime, message;
        View border;
    }
}
