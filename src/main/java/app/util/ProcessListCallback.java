/*
 * Receives a process scan: onStart before work begins, then onResult with the collected list.
 */
package app.util;

import java.util.List;

public interface ProcessListCallback {
	public void onStart();
	
	public void onResult(List<ProcessInfo> list);
}
