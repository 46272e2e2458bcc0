/*
 * Dialog-style screen that reports leftover files for an app and offers to delete them. It reads
 * the app name, package, file paths and an install flag from the intent. onCreate finishes at once
 * when no paths are given; otherwise it sums their sizes, shows 4096 for a zero total, and passes
 * everything to showTrashInfo. showTrashInfo picks the install or uninstall message, fills the
 * views, and finishes if the package is null. Clean deletes the paths on a background thread and
 * opens MainActivity, while cancel only closes the dialog.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.AppManager;
import app.util.BaseActivity;
import app.util.FileHelper;
import app.util.PackageUtils;
import app.util.RuntimeFlags;
import app.util.SizeFormatter2;
import app.util.TaskExecutor;
import app.util.TrashUtils;

import java.io.File;
import java.util.ArrayList;

public class TrashAppChangeDialog extends BaseActivity implements View.OnClickListener {

    private static final String TAG5="TrashAppChangeDialog";

    public static final String EXTRA_APP_NAME = "extra_app_name";
    public static final String EXTRA_PKG_NAME = "extra_pkg_name";
    public static final String EXTRA_FILE_PATHS = "extra_file_paths";
    public static final String EXTRA_SUGGEST_CLEAN = "extra_suggest_clean";
    public static final String EXTRA_FROM_INSTALL = "extra_from_install";

    private TextView messageText;
    private TextView cleanButton;
    private TextView cancelButton;
    private ImageView icon;
    private ArrayList<String> filePaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.applyTaskDescription(this);
        setContentView(R.layout.activity_dialog);
        Intent intent = getIntent();

        boolean fromInstall = intent.getBooleanExtra(TrashAppChangeDialog.EXTRA_FROM_INSTALL,false);
        String appName = intent.getStringExtra(TrashAppChangeDialog.EXTRA_APP_NAME);
        String pkgName = intent.getStringExtra(TrashAppChangeDialog.EXTRA_PKG_NAME);
        filePaths = intent.getStringArrayListExtra(TrashAppChangeDialog.EXTRA_FILE_PATHS);
        if(filePaths==null||filePaths.isEmpty()){
            finish();
            return;
        }
        long totalSize = calculateSize(filePaths);
        if (RuntimeFlags.enabled) {
            Log.i(TAG5, "OnCreate this=" + this + ",mFromInstall=" + fromInstall + ",appName=" + appName + ",pkgName=" + pkgName + ",size=" + totalSize);
        }
        // A zero total, for example from empty folders or a size walk that failed on its first
        // path, is shown as 4096 bytes.
        if(totalSize==0){
            totalSize = 4096L;
        }
        showTrashInfo(fromInstall, appName, pkgName, filePaths, totalSize, false, intent.getIntegerArrayListExtra(TrashAppChangeDialog.EXTRA_SUGGEST_CLEAN));

    }

    private void showTrashInfo(boolean fromInstall, String appName, String pkgName, ArrayList<String> filePaths, long fileSize, boolean update, ArrayList<Integer> suggestCleanList) {
        String message = "";
        // Both string templates take the app name and then the formatted size, and the resulting
        // message is parsed as HTML.
        if (fromInstall) {
            message = String.format(getString(R.string.dialog_detail), appName, SizeFormatter2.formatBytes(fileSize));
        } else {
            message = String.format(getString(R.string.trash_uninstall_files), appName, SizeFormatter2.formatBytes(fileSize));
        }

        cancelButton = (TextView) findViewById(R.id.trash_clean_dialog_cancel);
        cleanButton = (TextView) findViewById(R.id.trash_clean_dialog_clean);
        messageText = (TextView)findViewById(R.id.trash_clean_apk_msg);
        icon = (ImageView)findViewById(R.id.trash_clean_apk_icon);
        cleanButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The overload that takes flags exists from API 24, so up to 23 the one-argument form is
        // used.
        if (Build.VERSION.SDK_INT <= 23) {
            messageText.setText(Html.fromHtml(message));
        } else {
            messageText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        }

        // Without a package name no icon can be loaded, and the activity closes right after its
        // views are filled.
        if(pkgName!=null){
            icon.setImageDrawable(PackageUtils.getAppIcon(pkgName));
        }else {
            finish();
        }
    }

    /**
     * This adds each path's size from TrashUtils.getDirSizeWithDepth with depth 20. An exception
     * stops the loop and returns the sum reached so far, and the stack trace prints only when
     * RuntimeFlags.enabled is set.
     */
    private long calculateSize(ArrayList<String> filePaths){
        if(filePaths==null||filePaths.isEmpty()){
            return 0;
        }
        long trashSize = 0l;
        try {
            for(String trashPath:filePaths){
                trashSize += TrashUtils.getDirSizeWithDepth(new File(trashPath), 20);
            }
        } catch (Exception e) {
            if(RuntimeFlags.enabled){
                e.printStackTrace();
            }
        }
        return trashSize;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.trash_clean_dialog_cancel:
                finish();
                break;
            case R.id.trash_clean_dialog_clean:
                // Clean deletes the listed leftovers, then closes the dialog and opens the main screen.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // filePaths cannot be null or empty here, because onCreate finished early
                        // in that case.
                        for (String path : filePaths) {
                            FileHelper.deleteRecursively(new File(path));
                        }
                    }
                });
                // The dialog closes without waiting, and deletion continues on the executor.
                finish();
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }
}
