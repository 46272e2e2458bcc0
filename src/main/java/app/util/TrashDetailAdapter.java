/*
 * Shows one TrashItem in a single-group expandable list, with check boxes and a detail dialog. The
 * group row always shows the item itself. When the root is a CacheTrashGroup, the item is cast to
 * TrashGroup and its children become child rows. A tap on either row's check box toggles that
 * item's selection, notifies this adapter and the parent JunkAdapter, then calls the listener's
 * onGroupChanged. A tap on a child row, or on the group row in flat mode, opens a detail dialog.
 * The mode is fixed in the constructor, and setListener has to be called before any check box is
 * tapped.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;

import java.util.ArrayList;
import java.util.List;

public class TrashDetailAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "SecondLevelAdapter";
    /**
     * MODE_FLAT shows only the group row; MODE_NESTED also lists the group's children under it.
     */
    private static final int MODE_FLAT = 0;
    private static final int MODE_NESTED = MODE_FLAT + 1;
    private JunkAdapter.JunkAdapterListener listener;
    /**
     * Stays an empty list in flat mode; in nested mode it holds whatever getChildren returned at
     * construction and is never reassigned afterwards.
     */
    private List<TrashItem> children = new ArrayList<>();
    private TrashItem group;
    private Context context;
    private TrashItem root;
    private JunkAdapter parentAdapter;
    private int mode;
    /**
     * When true, the group row hides the suggestion text and uses a smaller, vertically centred
     * title, and the detail dialog shows its description; when false the description is hidden.
     */
    private boolean compact;

    private LayoutInflater inflater;

    /**
     * root must be assigned before resolveMode runs, because the mode depends only on root. In
     * nested mode group is cast to TrashGroup, so a CacheTrashGroup root requires a TrashGroup
     * group or the constructor throws ClassCastException.
     */
    public TrashDetailAdapter(Context context, TrashItem group, TrashItem root, JunkAdapter parentAdapter, boolean compact) {
        this.context = context;
        // Views are inflated from the application instance, so they use the application's
        // resources and theme rather than those of the context passed in; the dialog itself still
        // uses that context.
        inflater = LayoutInflater.from(BoostApplication.getInstance());
        this.parentAdapter = parentAdapter;
        this.group = group;
        this.root = root;
        this.mode = resolveMode();
        this.compact = compact;

        if (mode == MODE_NESTED) {
            children = (((TrashGroup) this.group).getChildren());
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    public JunkAdapter.JunkAdapterListener getListener() {
        return listener;
    }

    public void setListener(JunkAdapter.JunkAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_children_children_layout, parent, false);
        }
        ImageView childrenImage = (ImageView) convertView.findViewById(R.id.item_children_children_image);
        TextView childrenText = (TextView) convertView.findViewById(R.id.item_children_children_text);
        ImageView childrenImageChecked = (ImageView) convertView.findViewById(R.id.item_children_children_image_checked);
        TextView childrenTextSize = (TextView) convertView.findViewById(R.id.item_children_children_trash_text);

        final TrashItem item = children.get(childPosition);
        childrenTextSize.setText(SizeFormatter2.formatBytes(item.getSize()));
        childrenImage.setImageDrawable(item.getIcon());
        childrenText.setText(item.getTitle());

        // The initial check icon follows the child's own selection. The click handler below reads and
        // toggles the child's own state.
        if (item.isSelected()) {
            childrenImageChecked.setImageResource(R.drawable.ic_check_box_checked_blue);
        } else {
            childrenImageChecked.setImageResource(R.drawable.ic_check_box_unchecked_blue);
        }
        // Each tap reads the item's current selection and flips it, passing true as the second
        // argument in both directions. Both adapters are notified so this list and the parent list
        // redraw their check states and sizes, and the listener is called last.
        childrenImageChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                ImageView imageView = (ImageView) v;
                if (item.isSelected()) {
                    imageView.setImageResource(R.drawable.ic_check_box_unchecked_blue);
                    item.setSelected(false, true);
                    notifyDataSetChanged();
                    parentAdapter.notifyDataSetChanged();
                } else {
                    imageView.setImageResource(R.drawable.ic_check_box_checked_blue);
                    item.setSelected(true, true);
                    notifyDataSetChanged();
                    parentAdapter.notifyDataSetChanged();
                }
                listener.onGroupChanged();
            }
        });

        // A tap on the row body, outside the check box, opens the detail dialog for this child.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(item);
            }
        });
        return convertView;
    }

    /**
     * Chooses the dialog layout by runtime type. A BaseTrashItem gets the cache layout with title,
     * size and path; a TrashGroup gets the file layout with title and size. The OK button only
     * dismisses the dialog.
     */
    private void showDetailDialog(TrashItem item) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        TextView title;
        TextView description;
        View view;
        TextView ok = null;

        if(item instanceof BaseTrashItem) {
            BaseTrashItem item1 = ((BaseTrashItem) item);
            view = inflater.inflate(R.layout.dialog_layout_cache, null, false);

            title = (TextView) view.findViewById(R.id.dialog_layout_cache_title);
            TextView size = (TextView) view.findViewById(R.id.dialog_layout_cache_size);
            TextView path = (TextView) view.findViewById(R.id.dialog_layout_cache_path);
            ok = (TextView) view.findViewById(R.id.dialog_layout_cache_ok);
            TextView pathFlag = (TextView) view.findViewById(R.id.path_flag);
            description = (TextView) view.findViewById(R.id.dialog_layout_cache_description);

            title.setText(item.getTitle());
            size.setText(" " + SizeFormatter2.formatBytes(item.getSize()));
            // When the junk path is null or empty, both the path value and its label are hidden,
            // so the dialog shows just the title and size.
            if(!TextUtils.isEmpty(item1.junkInfo.path)) {
                path.setText(" " + item1.junkInfo.path);
            } else {
                path.setVisibility(View.GONE);
                pathFlag.setVisibility(View.GONE);
            }
        }else if(item instanceof TrashGroup) {
            TrashGroup group = ((TrashGroup) item);
            view = inflater.inflate(R.layout.dialog_layout_file, null, false);

            title = (TextView) view.findViewById(R.id.dialog_layout_file_title);
            TextView size = (TextView) view.findViewById(R.id.dialog_layout_file_size);
            TextView contain = (TextView) view.findViewById(R.id.dialog_layout_file_contain);
            ok = (TextView) view.findViewById(R.id.dialog_layout_file_ok);
            description = (TextView) view.findViewById(R.id.dialog_layout_file_description);

            context.getResources().getString(R.string.dialog_contains);
            title.setText(group.getTitle());
            size.setText(" " + SizeFormatter2.formatBytes(group.getSize()));
        } else {
            view = null;
            description = null;
        }

        // The description's visibility follows compact: it is hidden when compact is false and
        // shown when it is true.
        if(!compact){
            description.setVisibility(View.GONE);
            notifyDataSetChanged();
        } else {
            description.setVisibility(View.VISIBLE);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The custom view is set before the window attributes are changed, and all attributes are
        // applied before show().
        dialog.setView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog is 280dp wide with wrapped height. With TOP gravity, y is an offset from the
        // top edge, so the dialog sits 142dp below the top and is centred horizontally.
        attributes.width = DisplayUtils.dipToPx(context, 280);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        attributes.y = DisplayUtils.dipToPx(context, 142);
        window.setAttributes(attributes);

        dialog.show();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mode == MODE_NESTED) {
            return children.size();
        }
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mode == MODE_NESTED) {
            return ((TrashGroup) group).getChildren().get(childPosition);
        }
        return 0;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_children_expandable_listview_layout, parent, false);
        }
        ImageView appImage = (ImageView) convertView.findViewById(R.id.item_children_expandable_app_image);
        TextView appName = (TextView) convertView.findViewById(R.id.item_children_expandable_name);
        final ImageView appImageChecked = (ImageView) convertView.findViewById(R.id.item_children_expandable_image_checked);
        final TextView trashText = (TextView) convertView.findViewById(R.id.item_children_expandable_text);
        TextView suggest = (TextView) convertView.findViewById(R.id.item_children_expandable_suggest);


        final TrashItem item = group;

        trashText.setText(SizeFormatter2.formatBytes(item.getSize()));
        appImage.setImageDrawable(item.getIcon());
        appName.setText(item.getTitle());

        // The compact layout drops the suggestion line and re-centres the name vertically at 14sp,
        // so the row reads as a single line.
        if (compact) {
            suggest.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) appName.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            appName.setTextSize(14);
            appName.setLayoutParams(layoutParams);
        } else {
            suggest.setVisibility(View.VISIBLE);
        }


        if (item.isSelected()) {
            appImageChecked.setImageResource(R.drawable.ic_check_box_checked_blue);
        } else {
            appImageChecked.setImageResource(R.drawable.ic_check_box_unchecked_blue);
        }

        // Under a SystemCacheTrashGroup root the check box is invisible and disabled, so its click
        // listener cannot fire. The else branch makes it visible again but does not call
        // setEnabled.
        if (root instanceof SystemCacheTrashGroup) {
            appImageChecked.setVisibility(View.INVISIBLE);
            appImageChecked.setEnabled(false);
        } else {
            appImageChecked.setVisibility(View.VISIBLE);
        }
        appImageChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ImageView imageView = (ImageView) v;

                if (item.isSelected()) {
                    imageView.setImageResource(R.drawable.ic_check_box_unchecked_blue);
                    item.setSelected(false, true);
                    notifyDataSetChanged();
                    parentAdapter.notifyDataSetChanged();
                } else {
                    imageView.setImageResource(R.drawable.ic_check_box_checked_blue);
                    item.setSelected(true, true);
                    notifyDataSetChanged();
                    parentAdapter.notifyDataSetChanged();
                }
                listener.onGroupChanged();
            }

        });
        // Only flat mode opens the dialog from a group-row tap. In nested mode, row taps are left
        // to the list view's own group handling.
        if (mode == MODE_FLAT) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailDialog(item);
                }
            });
        }
        return convertView;
    }

    /**
     * Depends only on root's runtime type: a CacheTrashGroup gives MODE_NESTED, and anything else,
     * including null, gives MODE_FLAT.
     */
    public int resolveMode() {
        if (root instanceof CacheTrashGroup) {
            return MODE_NESTED;
        } else {
            return MODE_FLAT;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
