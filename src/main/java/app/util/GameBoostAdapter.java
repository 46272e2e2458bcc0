/*
 * Shows game entries in a RecyclerView as rows with an icon and a name, and reports row taps to
 * one optional listener. setItems copies the entries and redraws the list. bindHolder looks up the
 * label and icon by package name through PackageUtils on each bind, and a tap passes the row's
 * GameItem and its bind-time position to the listener.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for game boost
 */
public class GameBoostAdapter extends RecyclerView.Adapter {
    private List<GameItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder here, and each one is a
        // BoostViewHolder.
        bindHolder((BoostViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public BoostViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_boost, parent, false);
        return new BoostViewHolder(view);
    }

    public void bindHolder(@NonNull BoostViewHolder holder, int position) {
        final GameItem item = items.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored if setListener has not been called or the listener was set to
                // null.
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        String title = PackageUtils.getAppLabelByPackage(item.packageName);
        Drawable icon = PackageUtils.getAppIcon(item.packageName);
        // A missing label or icon leaves that view unchanged, so a recycled row can keep the
        // previous game's text or image.
        if (title != null) {
            holder.name.setText(title);
        }
        if (icon != null) {
            holder.icon.setImageDrawable(icon);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class BoostViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public BoostViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.game_boost_iv_icon);
            name = itemView.findViewById(R.id.game_boost_tv_name);
        }
    }

    /**
     * Copies the entries into the adapter's own list and redraws every row.
     */
    public void setItems(List<GameItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(GameItem gameItem, int position);
    }
}
