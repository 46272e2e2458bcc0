/*
 * Holds an on/off flag paired with a long timestamp, starting at false and 0, set through plain
 * setters with no validation.
 */
package app.util;

public class ToggleState {
	private boolean enabled;
	private long timestamp;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
