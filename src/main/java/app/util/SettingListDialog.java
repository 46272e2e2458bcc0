/*
 * Builds and wraps a single-choice settings list dialog. Callers set options on
 * SettingListDialogBuilder, then build turns the item strings, per-item subheads, disabled names
 * and selected value into ListItem rows. It then configures an anonymous ListDialog that binds
 * each row and hands it to SettingListDialog, whose methods forward show, dismiss, selection and
 * the dismiss listener to it. Each row's ItemState decides whether it is drawn selected, normal or
 * disabled.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a ListDialog built by SettingListDialogBuilder; the constructor rejects null, so every
 * method here can call the dialog directly.
 */
public class SettingListDialog {
    private ListDialog dialog;
    private final static String dialogTag = "srdg";

    /**
     * Collects dialog options; nothing is checked until build, and numeric fields left unset stay
     * 0, which build reads as use the default.
     */
    public static class SettingListDialogBuilder {
        String tag;
        boolean cancelable = true;
        String selectedValue;
        /**
         * Maximum list height passed to the dialog; 0 or less leaves the dialog's own height.
         */
        int listHeight;
        /**
         * Row layout resource; 0 means build picks one based on whether subheads were given.
         */
        int layoutRes;
        ListDialog.OnItemClickListener<ListItem> listener;
        List<String> items;
        List<String> disabledItems;
        /**
         * Per-item subhead texts matched to items by index; each array may hold one to three
         * strings.
         */
        List<String[]> subheads;

        public SettingListDialogBuilder() {
        }

        public SettingListDialogBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public SettingListDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SettingListDialogBuilder setListener(ListDialog.OnItemClickListener<ListItem>
                                                            listener) {
            this.listener = listener;
            return this;
        }

        public SettingListDialogBuilder setListHeight(int listHeight) {
            this.listHeight = listHeight;
            return this;
        }

        public SettingListDialogBuilder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public SettingListDialogBuilder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public SettingListDialogBuilder setSubheads(List<String[]> subheads) {
            this.subheads = subheads;
            return this;
        }

        public SettingListDialogBuilder setDisabledItems(List<String> disabledItems) {
            this.disabledItems = disabledItems;
            return this;
        }

        public SettingListDialogBuilder setSelectedValue(String selectedValue) {
            this.selectedValue = selectedValue;
            return this;
        }

        /**
         * Creates a new ListDialog on each call from the builder's current fields; nothing appears
         * until show is called on the result.
         */
        public SettingListDialog build(Context context) {
            final List<ListItem> itemTextList = buildItemList(items, subheads, disabledItems,
                    selectedValue);
            if (itemTextList == null) {
                throw new IllegalArgumentException("ItemTextList is null!");
            }
            // Anonymous subclass, so row binding can read the ListItem fields and the view IDs of
            // the chosen row layout.
            ListDialog<ListItem> dialog = new ListDialog<ListItem>(context) {
                @Override
                protected void bindItem(View view, ListItem item) {
                    TextView textView = view.findViewById(R.id.item_name);
                    TextView subheadOne = view.findViewById(R.id.item_subhead_one);
                    TextView subheadTwo = view.findViewById(R.id.item_subhead_two);
                    TextView subheadThree = view.findViewById(R.id.item_subhead_three);
                    textView.setText(item.name);
                    // A subhead view is made visible only when it has text; otherwise the layout's
                    // own visibility applies.
                    if (!TextUtils.isEmpty(item.subheadOne)) {
                        subheadOne.setVisibility(View.VISIBLE);
                        subheadOne.setText(item.subheadOne);
                    }
                    if (!TextUtils.isEmpty(item.subheadTwo)) {
                        subheadTwo.setVisibility(View.VISIBLE);
                        subheadTwo.setText(item.subheadTwo);
                    }
                    if (!TextUtils.isEmpty(item.subheadThree)) {
                        subheadThree.setVisibility(View.VISIBLE);
                        subheadThree.setText(item.subheadThree);
                    }
                    // A disabled row has its whole view tree disabled and the item_illustrate view
                    // shown; any other row is marked selected only when its state is
                    // STATE_SELECTED.
                    if(ListItem.isDisabled(item.state)) {
                        setEnabledRecursive(view, false);
                        view.findViewById(R.id.item_illustrate).setVisibility(View.VISIBLE);
                    } else {
                        view.setSelected(ListItem.isSelected(item.state));
                    }
                }

                // Recurses into every descendant, so each child widget changes enabled state, not
                // just the row container.
                private void setEnabledRecursive(View view, boolean enabled) {
                    if (view == null) {
                        return;
                    }
                    if (view instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) view;
                        vg.setEnabled(enabled);
                        for (int i = 0; i < vg.getChildCount(); i++) {
                            setEnabledRecursive(vg.getChildAt(i), enabled);
                        }
                    } else {
                        view.setEnabled(enabled);
                    }
                }
            };
            dialog.setCancelable(cancelable);
            dialog.setOnItemClickListener(listener);
            // With no explicit layout, the subhead variant is used when any subhead arrays were
            // supplied, otherwise the plain one; the choice is written back to the builder field.
            if (layoutRes == 0) {
                if (subheads != null && subheads.size() > 0) {
                    layoutRes = R.layout.settings_subhead_radiobtn;
                } else {
                    layoutRes = R.layout.settings_radiobtn;
                }
            }
            dialog.setItemLayout(layoutRes);
            if (listHeight > 0) {
                dialog.setMaxHeight(listHeight);
            }
            dialog.setItems(itemTextList);
            // The tag doubles as the dialog title.
            dialog.setTitleText(tag);
            return new SettingListDialog(dialog);
        }

        /**
         * Turns the item strings into ListItem rows in the same order; null or empty items gives
         * an empty list. For example, items [A, B] with selected value B and subheads [[x], null]
         * yield A unselected with subheadOne x, and B selected with no subheads.
         */
        private List<ListItem> buildItemList(List<String> items, List<String[]> subheads,
                                             List<String> disabledItems, String selectedValue) {
            List<ListItem> itemTextList = new ArrayList<>();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); ++i) {
                    ListItem li = new ListItem();
                    li.name = items.get(i);
                    // A match with the selected value wins over the disabled list, so a selected
                    // item is never shown disabled.
                    if(TextUtils.equals(items.get(i), selectedValue)) {
                        li.state = ListItem.ItemState.STATE_SELECTED;
                    } else if (disabledItems != null && disabledItems.size() > 0) {
                        if(disabledItems.contains(items.get(i)))
                            li.state = ListItem.ItemState.STATE_DISABLED;
                    } else {
                        li.state = ListItem.ItemState.STATE_UNSELECTED;
                    }
                    // Subheads may be shorter than items; rows past its end, null arrays, and
                    // arrays of any length other than one to three get no subheads.
                    if (subheads != null && i < subheads.size()) {
                        String[] sh = subheads.get(i);
                        if (sh != null) {
                            if (sh.length == 1) {
                                li.subheadOne = sh[0];
                            } else if (sh.length == 2) {
                                li.subheadOne = sh[0];
                                li.subheadTwo = sh[1];
                            } else if (sh.length == 3) {
                                li.subheadOne = sh[0];
                                li.subheadTwo = sh[1];
                                li.subheadThree = sh[2];
                            }
                        }
                    }
                    itemTextList.add(li);
                }
            }
            return itemTextList;
        }

    }

    public SettingListDialog(ListDialog dialog) {
        if (dialog == null) {
            throw new IllegalArgumentException("SettingListDialog is null!");
        }
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

    public void setSelection(int position) {
        dialog.setSelection(position);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Display data for one row; subheads left null or empty stay hidden when bound.
     */
    public static class ListItem {
        public String name;
        public String subheadOne;
        public String subheadTwo;
        public String subheadThree;
        public ItemState state;

        public enum ItemState {
            STATE_SELECTED, STATE_UNSELECTED, STATE_DISABLED;
        }

        /**
         * Compares by identity, so a null state counts as neither selected nor disabled.
         */
        public static boolean isSelected(ItemState state) {
            return state == ItemState.STATE_SELECTED;
        }

        public static boolean isDisabled(ItemState state) {
            return state == ItemState.STATE_DISABLED;
        }
    }
}
