/*
 * Runs a background cloud sync for trash path data and answers on-demand queries for unknown
 * paths. startTimer schedules an hourly SyncTask on a Timer thread. Each tick checks the network
 * and the stored update time, then passes the stored step counter to runSync. runSync starts a
 * worker thread that either refreshes the local database or uploads pending records in batches.
 * queryUnknownPaths works separately, draining PathQueue batch by batch on the caller's thread and
 * reporting through QueryListener.
 */
package app.util;

import android.util.Pair;

import com.master.booster.BoostApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CloudPathSync {
    private static volatile CloudPathSync INSTANCE = new CloudPathSync();

    /**
     * 8 × 3,600,000 = 28,800,000 ms, measured against the time stored by every sync path.
     */
    private static final long SYNC_INTERVAL_MS = 8 * SyncPolicy.ONE_HOUR_MS; // 距离上一次网络请求8个小时

    private volatile boolean timerRunning = false;
    /**
     * Set before a worker thread starts and cleared when it finishes, so a tick arriving while a
     * worker is still busy is skipped.
     */
    private volatile boolean syncRunning = false;

    private CloudPathSync() {

    }

    public static CloudPathSync getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false when there is no network. A stored time of 0 counts as first launch: it stores
     * the current time and skips, so the first real sync waits a full interval. Otherwise
     * 28,799,999 ms elapsed gives false and 28,800,000 ms gives true.
     */
    private boolean shouldSync() {
        if (!NetworkUtils.isNetworkAvailable(BoostApplication.getContext())) {
            return false;
        }
        long now = System.currentTimeMillis();
        long lastUpdate = TrashCloudPrefs.getUpdateTime();
        if (lastUpdate == 0L) {
            TrashCloudPrefs.setUpdateTime(now);
            return false;
        }
        return (now - lastUpdate) >= SYNC_INTERVAL_MS;
    }

    /**
     * Each call creates its own Timer. The first tick fires after 300,000 ms (5 minutes) and then
     * every hour, while shouldSync enforces the 8-hour spacing.
     */
    public void startTimer() {
        Timer timer = new Timer();
        timer.schedule(new SyncTask(), 5 * 60 * 1000, SyncPolicy.ONE_HOUR_MS);
    }

    /**
     * Network work runs on a new thread, so the Timer thread is not held. A call made while a
     * previous worker is running returns at once.
     */
    private void runSync(final int step) {
        if (syncRunning) return;
        syncRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // step对3取余为1或2时只更新本地数据库，否则先提交记录再请求云端路径
                switch (step % 3) {
                    // Example: step 4 gives 4 % 3 = 1 and only refreshes the database, while step
                    // 3 gives 0 and takes the upload branch. A negative step gives a negative
                    // remainder, such as -1, and also lands in default.
                    case 1:
                    case 2:
                        syncLocalDatabase();
                        // The next SyncTask tick reads this counter, so updating it here and
                        // resetting it in default decides which branch each later tick takes.
                        TrashCloudPrefs.incrementUpdateT();
                        break;
                    default:
                        TrashCloudPrefs.resetUpdateT();
                        // applyRules fills RecordBuffer from the next database batch before
                        // uploadPendingQueries runs on the same thread.
                        applyRules();
                        uploadPendingQueries();
                        break;
                }
                syncRunning = false;
            }
        }).start();
    }

    /**
     * Sends one request per JSON batch until buildRecordsJson returns null. A non-200 code stops
     * all remaining batches, and any exception, including a null code failing to unbox, ends the
     * loop. The finally block stores the update time in every case, so a failed upload still waits
     * a full interval.
     */
    private void uploadPendingQueries() {
        try {
            for (String json = TrashCloudJson.buildRecordsJson(); json != null; json = TrashCloudJson.buildRecordsJson()) {
                if (TrashConstants.DEBUG) {
                    DxLog.warnLog("TrashQueryCloud", "=================================");
                    DxLog.warnLog("TrashQueryCloud", "云端路径请求：请求的json = " + json);
                }
                String lang = BoostSettings.getLanguage(BoostApplication.getContext());
                String extra = "?dulocal=" + lang + "&lang=" + lang;
                Pair<Integer, String> resp = HttpClient.request(BoostApplication.getContext(), extra, json, null, "utf-8");
                int code = (Integer) resp.first;
                String responseString = (String) resp.second;
                if (TrashConstants.DEBUG) {
                    DxLog.warnLog("TrashQueryCloud", "云端路径请求： responseCode =  " + code + ",  contentString =" + responseString);
                }
                if (code != 200) {
                    return;
                }
                List<CloudTrashItem> items = TrashCloudJson.parseTrashItems(responseString, lang);
                if (items != null && items.size() > 0) {
                    CacheTrashDatabase.getInstance().processScanResult(null, items, 10);
                }
            }
        } catch (Exception e) {
            if (TrashConstants.DEBUG) {
                DxLog.warnLog("TrashQueryCloud", "云端路径请求：异常信息 " + e);
            }
        } finally {
            TrashCloudPrefs.setUpdateTime(System.currentTimeMillis());
        }
    }

    /**
     * Posts the database version and its latest timestamp as one request, and applies only a 200
     * response with non-null content. Exceptions are swallowed, and the update time is written
     * afterwards either way.
     */
    private void syncLocalDatabase() {
        CacheTrashDatabase db = CacheTrashDatabase.getInstance();
        String json = TrashCloudJson.buildVersionJson(String.valueOf(db.getDatabaseVersion()), db.queryLatestTimestamp());
        try {
            if (TrashConstants.DEBUG) {
                DxLog.warnLog("TrashQueryCloud", "=================================");
                DxLog.warnLog("TrashQueryCloud", "本地数据库更新 ： 请求json = " + json);
            }
            String lang = BoostSettings.getLanguage(BoostApplication.getContext());
            String extra = "?dulocal=" + lang + "&lang=" + lang;
            Pair<Integer, String> resp = HttpClient.request(BoostApplication.getContext(), extra, json, null, "utf-8");
            int code = (Integer) resp.first;
            if (TrashConstants.DEBUG) {
                DxLog.warnLog("TrashQueryCloud", "本地数据库更新：responseCode = " + code + ", content = " + ((String) resp.second));
            }
            if (code == 200) {
                String content = (String) resp.second;
                if (content != null) {
                    List<CloudTrashItem>  results = TrashCloudJson.parseTrashItems(content, lang);
                    db.processScanResult(null, results, 11);
                }
            }
        } catch (Exception e) {
            if (TrashConstants.DEBUG) {
                DxLog.warnLog("TrashQueryCloud", "本地数据库的更新，异常信息" + e);
            }
        }
        TrashCloudPrefs.setUpdateTime(System.currentTimeMillis());
    }

    /**
     * Each round drains up to 20 entries from each PathQueue list, and the loop continues while
     * buildQueryJson returns non-null. Each 200 response adds that batch's paths and items to the
     * running lists, reports them through onResult and drains the next batch. A non-200 code
     * stores what was gathered, then calls onError and onComplete. An exception skips onError but
     * still reaches onComplete. With empty queues onComplete still fires, with empty lists, and
     * with a null listener nothing is written to the database.
     */
    public void queryUnknownPaths(QueryListener listener) {
        long startTime = System.currentTimeMillis();
        List<PathQueue.PathEntry> pathList = PathQueue.getInstance().drain();
        List<PathQueue.PathEntry> shortPathList = PathQueue.getInstance().drainShort();
        List<String> paths = new ArrayList<>();
        List<CloudTrashItem> items = new ArrayList<CloudTrashItem>();
        String json;
        try {
            json = TrashCloudJson.buildQueryJson(pathList, shortPathList);
            if (TrashConstants.DEBUG) {
                DxLog.warnLog("TrashQueryCloud", "=================================");
                DxLog.warnLog("TrashQueryCloud", "未知路径请求 ： 请求的 json =  " + json);
            }
            if (listener != null && json != null) {
                listener.onStart();
            }
            String lang = BoostSettings.getLanguage(BoostApplication.getContext());
            while (json != null) {
                String extra = "?dulocal=" + lang + "&lang=" + lang;
                Pair<Integer, String> resp = HttpClient.request(BoostApplication.getContext(), extra, json, null, "utf-8");
                int code = (Integer) resp.first;
                String responseString = (String) resp.second;
                if (TrashConstants.DEBUG) {
                    DxLog.warnLog("TrashQueryCloud", "未知路径请求 ：" + "responseCode = " + code + "contentString = " + responseString);
                }
                if (code == 200) {
                    List<String> queryPaths = buildPaths(shortPathList, pathList);
                    List<CloudTrashItem> itemList = TrashCloudJson.parseTrashItems(responseString, lang);
                    if (queryPaths != null) {
                        paths.addAll(queryPaths);
                    }
                    if (itemList != null) {
                        items.addAll(itemList);
                    }
                    if (listener != null) {
                        listener.onResult(queryPaths, itemList);
                    }
                    // The next batch is drained only after a success, so anything still queued
                    // when a request fails stays queued.
                    pathList = PathQueue.getInstance().drain();
                    shortPathList = PathQueue.getInstance().drainShort();
                    json = TrashCloudJson.buildQueryJson(pathList, shortPathList);
                } else {
                    if (listener != null) {
                        CacheTrashDatabase.getInstance().processScanResult(paths, items, 12);
                        listener.onError(code);
                    }
                    if (listener != null) {
                        CacheTrashDatabase.getInstance().processScanResult(paths, items, 12);
                        listener.onComplete();
                    }
                    if (TrashConstants.DEBUG) {
                        DxLog.warnLog("TrashQueryCloud", "未知路径请求 ：使用时间 = " + (System.currentTimeMillis() - startTime));
                    }
                    return;
                }
            }
        } catch (Exception e) {
            if (TrashConstants.DEBUG) {
                DxLog.warnLog("TrashQueryCloud", "未知路径请求 ：异常信息" + e);
            }
        }
        if (listener != null) {
            CacheTrashDatabase.getInstance().processScanResult(paths, items, 12);
            listener.onComplete();
        }
        if (TrashConstants.DEBUG) {
            DxLog.warnLog("TrashQueryCloud", "未知路径请求 ：使用时间 = " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Short entries come first as "/seg1/seg2/", and full entries go under "/android/data". Null
     * segments are skipped and every path ends with "/". Example: enqueue("com.App", "Cache",
     * null) in PathQueue becomes "/android/data/com.app/cache/".
     */
    private List<String> buildPaths(List<PathQueue.PathEntry> shortPaths, List<PathQueue.PathEntry> paths) {
        List<String> queryPaths = new ArrayList<>();
        Iterator iterator;
        for (iterator = shortPaths.iterator(); iterator.hasNext(); ) {
            PathQueue.PathEntry e = (PathQueue.PathEntry) iterator.next();
            StringBuffer buffer = new StringBuffer();
            if (e.segment1 != null) {
                buffer.append(prefixSlash(e.segment1));
            }
            if (e.segment2 != null) {
                buffer.append(prefixSlash(e.segment2));
            }
            if (e.segment3 != null) {
                buffer.append(prefixSlash(e.segment3));
            }
            buffer.append("/");
            queryPaths.add(buffer.toString());
        }
        for (iterator = paths.iterator(); iterator.hasNext(); ) {
            PathQueue.PathEntry e = (PathQueue.PathEntry) iterator.next();
            StringBuffer buffer = new StringBuffer();
            buffer.append("/android/data");
            if (e.segment1 != null) {
                buffer.append(prefixSlash(e.segment1));
            }
            if (e.segment2 != null) {
                buffer.append(prefixSlash(e.segment2));
            }
            if (e.segment3 != null) {
                buffer.append(prefixSlash(e.segment3));
            }
            buffer.append("/");
            queryPaths.add(buffer.toString());
        }
        return queryPaths;
    }

    private String prefixSlash(String segment) {
        return "/" + segment;
    }

    /**
     * Returns early on a null or empty batch; otherwise each entry's id and update time go into
     * the shared RecordBuffer.
     */
    private void applyRules() {
        List<FilePathBean> entries = CacheTrashDatabase.getInstance().queryNextBatch();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        RecordBuffer buffer = RecordBuffer.getInstance();
        for (FilePathBean fpb : entries) {
            buffer.addRecord(fpb.id, fpb.updateTime);
        }
    }

    /**
     * timerRunning is cleared as soon as runSync returns, not when the worker finishes, so
     * syncRunning is what covers the worker's lifetime.
     */
    class SyncTask extends TimerTask {
        @Override
        public void run() {
            if (timerRunning) return;
            timerRunning = true;
            if (shouldSync()) {
                int updateT = TrashCloudPrefs.getUpdateT();
                runSync(updateT);
            }
            timerRunning = false;
        }
    }

    /**
     * In queryUnknownPaths, onStart fires at most once before the first request and onResult fires
     * per successful batch. onError fires only on a non-200 code, and onComplete fires once at the
     * end. All calls arrive on the thread that called queryUnknownPaths.
     */
    public interface QueryListener {
        void onStart();

        void onResult(List<String> paths, List<CloudTrashItem> items);

        void onError(int code);

        void onComplete();
    }
}
