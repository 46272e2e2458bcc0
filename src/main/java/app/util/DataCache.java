/*
 * Process-wide singleton holding the latest list of scan results plus a queue of the most recent
 * lists; saveData replaces both, and getLastData returns the latest.
 */
package app.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class DataCache {

    private static DataCache instance = new DataCache();

    ArrayList<ScanItem> lastData = new ArrayList<ScanItem>();

    Queue<ArrayList<ScanItem>> history = new LinkedList<ArrayList<ScanItem>>();

    public static DataCache getInstance(){
        return instance;
    }

    private DataCache() {

    }

    public void saveData(ArrayList<ScanItem> data) {

        lastData = data;
        // Drops the oldest list first, so history never holds more than five entries.
        if (history.size() >= 5) {
            history.remove();
        }
        history.add(data);

        Log.d(DataCache.class.getSimpleName(), "lastData.size:" + lastData.size());
    }

    public ArrayList<ScanItem> getLastData() {

        Log.d(DataCache.class.getSimpleName(), "getLastData.size:" + lastData.size());
        return lastData;
    }

}
