/*
 * Groups the notifications of one app with its package name, display name, icon and a time value,
 * behind plain getters and setters with no validation. The list is stored and returned by
 * reference, so changes made through setNotifications' argument or getNotifications' result are
 * shared with this object.
 */
package app.util;

import android.graphics.drawable.Drawable;

import java.util.List;

public class AppNotificationInfo {

	private String mPackageName;
	private String mAppName;
	private long mTime;
	private Drawable mAppIcon;
	private List<NotificationItem> mNotifications;

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public Drawable getAppIcon() {
		return mAppIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		mAppIcon = appIcon;
	}

	public List<NotificationItem> getNotifications() {
		return mNotifications;
	}

	public void setNotifications(List<NotificationItem> notifications) {
		mNotifications = notifications;
	}

	@Override public String toString() {
		// Prints only the list size rather than the items, and reports 0 when the list is null, so
		// it doesn't throw when logged before setNotifications is called.
		return "AppNotificationInfo{" +
				"mAppName='" + mAppName + '\'' +
				", mTime=" + mTime +
				", mAppIcon=" + mAppIcon +
				", mNotifications.size=" + (mNotifications == null ? 0 : mNotifications.size()) +
				", mPackageName='" + mPackageName + '\'' +
				'}';
	}
}
