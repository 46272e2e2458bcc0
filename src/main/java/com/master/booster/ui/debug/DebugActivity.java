/*
 * Debug screen that lists two actions in a RecyclerView. Each ListItemHolder pairs a label with a
 * click listener, and the adapter binds both to a row. One action opens a dialog that sends the
 * user to the usage-access settings. The other loads a bundled privacy page through PageLoader and
 * closes this activity if the user declines.
 */
package com.master.booster.ui.debug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.ListItemHolder;
import app.util.PageLoader;

import java.util.ArrayList;
import java.util.List;

public class DebugActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug);

    RecyclerView recyclerView = findViewById(R.id.debug_recycler_view);

    List<ListItemHolder> items = createItems();

    recyclerView.setAdapter(new DebugItemAdapter(items));

    recyclerView.setLayoutManager(new LinearLayoutManager(this,
        LinearLayoutManager.VERTICAL, false));
  }

  private List<ListItemHolder> createItems() {
    List<ListItemHolder> items = new ArrayList<>();

    ListItemHolder permissionItem = new ListItemHolder();

    permissionItem.label = "apk 大小的权限获取";

    // The click handlers are method references. A row click goes straight to this activity's
    // handler, and the adapter knows nothing about the actions.
    permissionItem.listener = this::onPermissionItemClick;

    items.add(permissionItem);

    ListItemHolder agreementItem = new ListItemHolder();

    agreementItem.label = "欧盟协议";

    agreementItem.listener = this::onAgreementItemClick;

    items.add(agreementItem);

    return items;
  }

  private void onPermissionItemClick(View view) {
    showPermissionDialog();
  }

  private void onAgreementItemClick(View view) {
    openPrivacyStatement();
  }

  private void openPrivacyStatement() {
    PageLoader.with(this)
        .setAutoClose(false)
        .load("file:///android_asset/cool_cleaner_privacy_content.html")
        .setCallback(this::finishIfDeclined);
  }

  /**
   * When agreed is true, nothing happens and the debug screen stays open.
   */
  private void finishIfDeclined(boolean agreed) {
    if (!agreed) {
      finish();
    }
  }

  private void showPermissionDialog() {
    Dialog dialog = new Dialog(this, R.style.DialogTransparent);
    View rootView = LayoutInflater.from(this).inflate(
        R.layout.apk_size_permission_dialog_layout, null, false);
    ((TextView) rootView.findViewById(R.id.dialog_message)).setText(String.format(
        getString(R.string.size_permission_dialog_message),
        getResources().getString(R.string.app_name))
    );

    rootView.findViewById(R.id.grant)
        .setOnClickListener(view -> onGrantClick(dialog, view));

    rootView.findViewById(R.id.closeBtn)
        .setOnClickListener(view -> onCloseClick(dialog, view));

    dialog.setContentView(rootView);
    Window window = dialog.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // The dialog fills the screen width, takes the height of its content and sits centered.
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setGravity(Gravity.CENTER);
    dialog.show();
    window.setAttributes(layoutParams);
    dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
  }

  /**
   * Opens the usage access settings and dismisses the dialog.
   */
  private static void onGrantClick(Dialog dialog, View view) {
    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    view.getContext().startActivity(intent);
    dialog.dismiss();
  }

  private static void onCloseClick(Dialog dialog, View view) {
    dialog.dismiss();
  }

  /**
   * onCreateViewHolder only ever makes DebugItemViewHolder and ignores viewType. That is why the
   * cast in onBindViewHolder always holds.
   */
  class DebugItemAdapter extends RecyclerView.Adapter {

    private List<ListItemHolder> items;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
        int viewType) {
      return inflateItemHolder(parent, viewType);
    }

    public DebugItemAdapter(List<ListItemHolder> items) {
      this.items = items;
    }

    @NonNull
    public DebugItemViewHolder inflateItemHolder(@NonNull ViewGroup viewGroup,
        int viewType) {
      View rootView = LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.activity_debug_recycler_view_item, viewGroup, false);
      return new DebugItemViewHolder(rootView);
    }

    public void bindItem(@NonNull DebugItemViewHolder holder,
        int position) {
      holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
        int position) {
      bindItem((DebugItemViewHolder) holder, position);
    }

    class DebugItemViewHolder extends RecyclerView.ViewHolder {
      private View rootView;
      private TextView nameView;

      public DebugItemViewHolder(@NonNull View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.nameView = this.rootView.findViewById(R.id.debug_name);
      }

      public void bind(ListItemHolder item) {
        // A null item leaves the holder's previous label and listener unchanged.
        if (item == null) {
          return;
        }

        nameView.setText(item.label);

        // The listener is set again on each bind, so a reused row runs the action of the item it
        // now shows.
        rootView.setOnClickListener(item.listener);
      }
    }
  }
}
