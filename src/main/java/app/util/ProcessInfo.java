/*
 * Mutable record for one app's running process, built from an AppEntry plus either a
 * RunningAppProcessInfo or a RunningServiceInfo. It carries the pids seen, memory figures,
 * selection state and kill results. The updateFrom* methods fill label, icon, system flag and uid,
 * while the bind* methods fill label and system flag and keep the AppEntry in rawInfo instead of
 * an icon. evaluateSelection then sets the default checked state from an AppManager, and the
 * ProcessStateHolder methods expose the state field.
 */
package app.util;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

public class ProcessInfo implements Prioritized, ProcessStateHolder, Serializable {
    private static final long serialVersionUID = 7812261183770300071L;
    public String packageName;
    public String label;
    public Drawable icon;
    public boolean foreground;
    public boolean checked;
    public boolean system;
    public ArrayList<Integer> pids = new ArrayList<Integer>();
    public int memory;
    public String memSize = "0B";
    public boolean exited = false;
    public boolean killed = false;
    public int killCount = 0;
    public boolean unselectable = false;
    public boolean suggestedProtected = false;
    public int uid;
    public int state = ProcessStateHolder.STATE_DEFAULT;
    public AppEntry rawInfo;

    /**
     * Entries filled only through bindProcess or bindService have no icon, so they stay invalid
     * until one is set.
     */
    public boolean isValid() {
        return packageName != null && label != null && icon != null;
    }

    /**
     * Fills the array from the end, so pids come back in reverse insertion order: [10, 20, 30]
     * becomes [30, 20, 10].
     */
    public int[] getPids() {
        int[] result = new int[pids.size()];
        int index = result.length;
        for (Integer item : pids) {
            result[--index] = item;
        }
        return result;
    }

    /**
     * contains compares boxed Integers with equals, so a repeated pid is ignored.
     */
    public void addPid(int value) {
        if (!pids.contains(value)) {
            pids.add(value);
        }
    }

    public void updateProcess(String packageName, ActivityManager.RunningAppProcessInfo app) {
        this.packageName = packageName;
        // Uses an inclusive range between the two importance constants, so any importance Android
        // places between foreground and visible also counts as foreground.
        this.foreground = app.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && app.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    public void updateFromInfo(AppEntry data, ActivityManager.RunningAppProcessInfo app) {
        this.updateProcess(data.packageName, app);
        this.label = data.getLabel();
        this.icon = data.getIcon();
        this.system = data.isSystemApp();
        this.uid = app.uid;
    }

    public void updateFromRaw(AppEntry data) {
        packageName = data.packageName;
        label = data.getLabel();
        icon = data.getIcon();
        system = data.isSystemApp();
    }

    public void bindProcess(AppEntry data, ActivityManager.RunningAppProcessInfo app) {
        this.updateProcess(data.packageName, app);
        this.label = data.getLabel();
        this.system = data.isSystemApp();
        this.rawInfo = data;
    }

    public void updateService(String packageName, ActivityManager.RunningServiceInfo app) {
        this.packageName = packageName;
        this.foreground = app.foreground;
    }

    public void updateFromServiceInfo(AppEntry data, ActivityManager.RunningServiceInfo app) {
        this.updateService(data.packageName, app);
        this.label = data.getLabel();
        this.icon = data.getIcon();
        this.system = data.isSystemApp();
        this.uid = app.uid;
    }

    public void bindService(AppEntry data, ActivityManager.RunningServiceInfo app) {
        this.updateService(data.packageName, app);
        this.label = data.getLabel();
        this.system = data.isSystemApp();
        this.rawInfo = data;
    }

    public void evaluateSelection(AppManager scanner) {
        // Net result: checked = (flag != 1) && !suggestedProtected. For example, flag 1 is
        // unchecked regardless, while flag -1 or any other value is unchecked only when
        // white-listed. suggestedProtected is recomputed on every call, even when flag is 1.
        int flag = scanner.getProtectionType(packageName);
        suggestedProtected = AppManager.isProcessWhiteListed(packageName, system);
        if (flag == 1) {
            checked = false;
        } else if (flag == -1 && !suggestedProtected) {
            checked = true;
        } else if (suggestedProtected) {
            checked = false;
        } else {
            checked = true;
        }
    }

    @Override
    public long getPriority() {
        // Returns the first pid added, or -1 when there is none; the reversal in getPids does not
        // affect it.
        return pids.size() > 0 ? pids.get(0) : -1;
    }

    @Override
    public String toString() {
        return packageName + "(" + label + ") "
                + " mState: " + state
                + " memSize:" + memSize
                + " memory :" + memory
                + " isSuggestedProtected:" + suggestedProtected
                + " killed : "
                + killed + " sys:"
                + system + " checked:"
                + checked + " pids:"
                + pids + " hasIcon: " +
                (icon != null) +
                " uid:" + uid;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public void setState(int value) {
        this.state = value;
    }

    @Override
    public boolean isSelectable() {
        return !unselectable;
    }
}
