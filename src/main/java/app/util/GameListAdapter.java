/*
 * Lists games in a RecyclerView, each with an add button that flips the game's added flag. The
 * position is stored as the button's tag at bind time and read back on tap. The tap looks up the
 * GameItem in the shared list and inverts its added field in place. If a listener is set, it
 * receives a new GameItem built from the toggled values. The button's text and background follow
 * the added flag the next time the row is bound.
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
 * Adapter of the game list
 */
public class GameListAdapter extends RecyclerView.Adapter {
    private List<GameItem> items = new ArrayList<>();
    private OnItemToggleListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((GameViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public GameViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_list, parent, false);
        return new GameViewHolder(view);
    }

    public void bindHolder(@NonNull GameViewHolder holder, int position) {
        GameItem gameItem = items.get(position);
        String title = PackageUtils.getAppLabelByPackage(gameItem.packageName);
        Drawable icon = PackageUtils.getAppIcon(gameItem.packageName);
        if (title != null) {
            holder.name.setText(title);
        }
        if (icon != null) {
            holder.icon.setImageDrawable(icon);
        }
        // Because the handler reads the position from the tag, it uses whatever position the
        // holder was last bound to.
        holder.addButton.setTag(position);
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // A tag left over from a longer list is dropped here: after setItems shrinks the
                // list, an index at or past the end returns instead of throwing.
                if (position >= items.size()) {
                    return;
                }
                GameItem item = items.get(position);
                // The flag changes in the list even when no listener is set; the button's label
                // changes only when the row is bound again.
                item.added = !item.added;
                if (listener != null) {
                    // The listener receives a new object built from the entry's fields, not the
                    // list entry itself.
                    item = new GameItem(item.packageName, item.title, item.added);
                    listener.onItemToggle(item);
                }
            }
        });
        // Both branches set the text and the background because holders are recycled: a game that
        // is not added shows the add text, and an added game shows cancel.
        if (!gameItem.added) {
            holder.addButton.setText(R.string.common_add);
            holder.addButton.setBackgroundResource(R.drawable.bg_shape_add_game_normal);
        } else {
            holder.addButton.setText(R.string.cancel);
            holder.addButton.setBackgroundResource(R.drawable.bg_shape_add_game_cancel);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView addButton;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.game_iv_icon);
            name = itemView.findViewById(R.id.game_tv_name);
            addButton = itemView.findViewById(R.id.game_tv_add);
        }
    }

    public void setListener(OnItemToggleListener listener) {
        this.listener = listener;
    }

    public void setItems(List<GameItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface OnItemToggleListener {
        void onItemToggle(GameItem game);
    }
}
