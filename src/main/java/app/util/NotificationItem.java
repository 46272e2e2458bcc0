/*
 * Mutable record of one notification: source package, app name and icon, title, message text and a
 * time, exposed through plain getters and setters with no validation.
 */
package app.util;

import android.graphics.drawable.Drawable;

public class NotificationItem {

	private String mPackageName;
	private Drawable mAppIcon;
	private String mTitle;
	private String mAppName;
	private String mMessage;
	/**
	 * A plain long; its unit and epoch are whatever the caller of setTime supplies.
	 */
	private long mTime;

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

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public Drawable getAppIcon() {
		return mAppIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		mAppIcon = appIcon;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	@Override public String toString() {
		// Includes every field, so a null title or message prints as the text null, while the icon
		// prints through Drawable's own toString.
		return "Notification{" +
				"mAppName='" + mAppName + '\'' +
				", mTitle='" + mTitle + '\'' +
				", mAppIcon=" + mAppIcon +
				", mTime=" + mTime +
				", mPackageName='" + mPackageName + '\'' +
				", message='" + mMessage + '\'' +
				'}';
	}
}
