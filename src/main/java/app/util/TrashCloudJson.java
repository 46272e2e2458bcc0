/*
 * Builds the JSON bodies sent to a cloud trash lookup and parses the answers into CloudTrashItem
 * lists. The query body carries path segments, each encrypted with RsaCoder under cipherKey,
 * joined with '|' and grouped into one JSON object per key. The records body drains RecordBuffer,
 * so building it removes those records from the buffer. Parsing turns each array element into an
 * item, and any failure discards the whole result.
 */
package app.util;

import static app.util.TrashConstants.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrashCloudJson {
    public static String buildVersionJson(String version, long utime) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_VERSION, version);
            object.put(KEY_UTIME_TS, utime);
        } catch (JSONException e) {

        }
        return object.toString();
    }

    /**
     * Returns null when the buffer held nothing. Otherwise returns a JSON array of id and utime
     * objects for the at most twenty records drain returns.
     */
    public static String buildRecordsJson() {
        String jsonString = null;
        List<RecordBuffer.Record> list = RecordBuffer.getInstance().drain();
        if (list != null && list.size() > 0) {
            JSONArray array = new JSONArray();
            for (RecordBuffer.Record node : list) {
                JSONObject object = new JSONObject();
                try {
                    object.put(KEY_ID, node.id);
                    object.put(KEY_UTIME_TS, node.utime);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonString = array.toString();
        }
        return jsonString;
    }

    public static String buildQueryJson(List<PathQueue.PathEntry> scanTrashlist,
                                        List<PathQueue.PathEntry> oneLevelQueryList) {

        // Returns null when there is nothing to query; otherwise the result is a JSON array of
        // single-key objects.
        if (scanTrashlist.size() == 0 && oneLevelQueryList.size() == 0) {
            return null;
        }

        JSONArray array = new JSONArray();

        if (oneLevelQueryList.size() > 0) {
            String encryptedKey = RsaCoder.encryptToBase64(PLATFORM_NAME, TrashConstants.cipherKey);
            String encryptedName = RsaCoder.encryptToBase64(DATA_NAME, TrashConstants.cipherKey);

            JSONObject object = new JSONObject();
            // The one-level object is keyed by the encrypted platform and data names, each
            // preceded by '|'.
            String platform = "|" + encryptedKey + "|" + encryptedName;
            JSONArray jsonArray = new JSONArray();
            try {
                for (PathQueue.PathEntry entry : oneLevelQueryList) {
                    String segment = entry.segment1;
                    String defaultPath = "|"
                            + RsaCoder.encryptToBase64(segment, TrashConstants.cipherKey);
                    String destPath = defaultPath;
                    // Each entry gives '|E(segment1)', or '|E(segment1)|E(segment2)' when it has a
                    // second segment. Entries without a first segment are left out of the array.
                    if (entry.segment1 != null && entry.segment2 != null) {
                        String encryptedSegment2 = RsaCoder.encryptToBase64(entry.segment2,
                                TrashConstants.cipherKey);
                        destPath = defaultPath + "|" + encryptedSegment2;
                        jsonArray.put(destPath);
                    } else if (entry.segment1 != null) {
                        jsonArray.put(destPath);
                    }

                }
                object.put(platform, jsonArray);
                array.put(object);
            } catch (JSONException e) {
            }
        }

        // Groups the scanned paths by their encrypted first segment: entries whose encrypted first
        // segment is the same string share one list under that key.
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        for (PathQueue.PathEntry entry : scanTrashlist) {
            if (entry.segment1 == null) {
                continue;
            }

            String destPath;
            String defaultPath;
            String encryptedSegment2 = null;
            String encryptedSegment3 = null;

            defaultPath = "|"
                    + RsaCoder.encryptToBase64(entry.segment1, TrashConstants.cipherKey);

            List<String> pathList = map.get(defaultPath);
            if (pathList == null) {
                pathList = new ArrayList<String>();
            }

            // Values hold the remaining segments: '|E(segment2)|E(segment3)' when both exist, and
            // '|E(segment2)' when only the second does. An entry with only a first segment adds
            // nothing but still creates its key with an empty list. For /a/b/c the key is '|E(a)'
            // and the value '|E(b)|E(c)'.
            if (entry.segment3 != null && entry.segment2 != null) {
                encryptedSegment2 = RsaCoder.encryptToBase64(entry.segment2,
                        TrashConstants.cipherKey);
                encryptedSegment3 = RsaCoder.encryptToBase64(entry.segment3,
                        TrashConstants.cipherKey);
                destPath = "|" + encryptedSegment2 + "|" + encryptedSegment3;
                pathList.add(destPath);
            } else if (entry.segment2 != null) {
                encryptedSegment2 = RsaCoder.encryptToBase64(entry.segment2,
                        TrashConstants.cipherKey);
                destPath = "|" + encryptedSegment2;
                pathList.add(destPath);
            }

            if (TrashConstants.DEBUG) {
                String debugDesk = "请求路径=/" + entry.segment1 + "/" + entry.segment2 + "/" + entry.segment3;
                debugDesk += ",加密后的路径 = |" + defaultPath + "|" + encryptedSegment2 + "|" + encryptedSegment3;
                DxLog.warnLog(TrashConstants.TAG, debugDesk);
            }
            map.put(defaultPath, pathList);
        }

        // HashMap iteration order decides the order of these objects in the array, so it is not
        // tied to the input order.
        Iterator<Map.Entry<String, List<String>>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<String>> entry = iter.next();
            String defaultPath = entry.getKey();
            List<String> pathList = entry.getValue();
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String path : pathList) {
                jsonArray.put(path);
            }
            try {
                object.put(defaultPath, jsonArray);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // org.json writes '/' as '\/', and Base64 text can contain '/', so removing backslashes
        // restores the plain characters in the sent string.
        return array.toString().replace("\\", "");
    }

    /**
     * Returns null for null input or when any element fails to parse, so callers get either every
     * item or none.
     */
    public static List<CloudTrashItem> parseTrashItems(String decodedJSON, String version) {
        if (decodedJSON == null) {
            return null;
        }

        List<CloudTrashItem> trashList = new ArrayList<CloudTrashItem>();

        try {
            JSONArray rootArray = new JSONArray(decodedJSON);
            int len = rootArray.length();

            for (int i = 0; i < len; ++i) {
                JSONObject trashJson = rootArray.getJSONObject(i);
                CloudTrashItem trash = new CloudTrashItem();
                trash.id = trashJson.optString(KEY_ID);
                trash.type = trashJson.optInt(KEY_TYPE);
                // Items of TYPE_FILE keep only their id and type and skip the remaining fields.
                if (trash.type == TYPE_FILE) {
                    trashList.add(trash);
                    continue;
                }

                trash.description = trashJson.optString(KEY_DESC);
                // The total size comes from the desc_id field.
                trash.totalSize = trashJson.optLong(KEY_DESC_ID);
                trash.title = trashJson.optString(KEY_LOCAL_DESC);
                // Every item from one response gets the version code of the version string passed
                // in, not one read from the JSON.
                trash.versionCode = BoostSettings.toVersionCode(version);

                trash.updateTime = trashJson.optLong(KEY_UTIME);
                trash.installDescription = trashJson.optString(KEY_INST_DESC);
                trash.installSuggestion = trashJson.optInt(KEY_INST_SUGG);
                // optInt and optString fall back to 0 and the empty string for missing fields,
                // except lid, which defaults to 1.
                trash.listId = trashJson.optInt(KEY_LID, 1);
                trash.path = trashJson.optString(KEY_PATH);
                trash.uninstallDescription = trashJson.optString(KEY_UNIN_DESC);
                trash.uninstallSuggestion = trashJson.optInt(KEY_UNIN_SUGG);

                // Each app object becomes a package entry holding its name and package name.
                JSONArray appsJson = trashJson.optJSONArray(KEY_APPS);
                if (appsJson != null && appsJson.length() > 0) {
                    int appLen = appsJson.length();
                    for (int j = 0; j < appLen; j++) {
                        JSONObject appJ = appsJson.getJSONObject(j);
                        String appName = appJ.optString(KEY_NAME);
                        String appPkg = appJ.optString(KEY_PKG);
                        CloudTrashItem.PackageInfo2 pkg = trash.newPackageInfo();
                        pkg.packageName = appPkg;
                        pkg.appName = appName;
                        trash.packageInfos.add(pkg);


                    }
                }
                trashList.add(trash);
            }
        } catch (Exception e) {
            return null;
        }

        if (TrashConstants.DEBUG) {
            Iterator<CloudTrashItem> iterator = trashList.iterator();
            int i = 1;
            while (iterator.hasNext()) {
                CloudTrashItem trashScanResult = (CloudTrashItem) iterator.next();
                DxLog.warnLog(TrashConstants.TAG, "解析出来的数据 ，第" + i + "条 ，内容：" + trashScanResult.toString());
                i++;
            }
        }

        return trashList;
    }

    /**
     * Hands the result of decryptResponse to parseTrashItems, which returns null when that result
     * is null.
     */
    public static List<CloudTrashItem> queryTrashItems(String response, String localVersion) {
        String decodedJSON = decryptResponse(response);

        if (TrashConstants.DEBUG) {
            DxLog.warnLog(TAG, "数据解密 ：" + decodedJSON);
        }

        return parseTrashItems(decodedJSON, localVersion);
    }

    private static String decryptResponse(String response) {

        return null;
    }
}
