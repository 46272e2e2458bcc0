/*
 * Provides one shared SQLite helper over a cache-and-trash rule database whose tables are never
 * created in the empty onCreate, and offers read queries and write paths for scan results. Read
 * queries take a fixed SQL prefix, append quoted IN lists built by buildInClause, and bind the id
 * from LanguageUtils.getLanguageId where the SQL has a placeholder. They map rows into
 * TrashRecord, TrashPackage or TrashItem2 lists, keep rows by mode with filterCacheByMode or
 * filterItemsByMode, and prune rows whose path or category is empty. Some readers decrypt stored
 * paths with DesCipher and BOOSTER_KEY before returning them. Writes enter through
 * processScanResult, which goes to saveScanResults; under LOCK that method deletes old rows by
 * item id, inserts converted rows one transaction per kind, and records excluded prefixes. The
 * single database field is opened lazily by ensureDatabaseOpen, and nearly every failure is
 * swallowed and returned as null or an empty list.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.master.booster.BoostApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide helper; callers reach it only through getInstance because the constructor is
 * private.
 */
public class CacheTrashDatabase extends SQLiteOpenHelper {
    /**
     * Set once inside getInstance's synchronized block and reused for every later call.
     */
    private static CacheTrashDatabase instance;
    /**
     * STATE_ENABLED and STATE_ACTIVE both equal 1, so a comparison against either one matches the
     * same rows.
     */
    public static final int STATE_ENABLED = 1;
    public static final int STATE_INVALID = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;
    /**
     * Selector values read by processScanResult: 10 saves with state flag 1, 11 saves with state
     * flag 0, and 12 trims prefixes first and then saves with flag 1.
     */
    public static final int ACTION_CLEAN_CACHE = 10;
    public static final int ACTION_CLEAN_TRASH = 11;
    public static final int ACTION_CLEAN_ALL = 12;
    private static final int DEFAULT_MODE = 0;
    /**
     * Same page size as the literal "10" limit and the short-page check in queryNextBatch; keep
     * all three equal or the paging cursor resets at the wrong point.
     */
    public static final String PAGE_LIMIT_TEXT = "10";
    private static final int PAGE_SIZE = 10;
    /**
     * Key passed to every DesCipher.encrypt and DesCipher.decrypt call in this class, so paths
     * written by the insert methods can be read back only with this same value.
     */
    public static final String BOOSTER_KEY = "<CIPHER_KEY>";
    /**
     * Floor for queryLatestTimestamp: any smaller maximum, a missing row or a failure yields this
     * value instead.
     */
    private static final long MIN_TIMESTAMP = 1446307200001L;
    /**
     * Language id for which the mode filters are skipped and rows pass through as the query
     * returned them.
     */
    private static final int TYPE_ALL = 16;

    /**
     * Complete statement with one placeholder, matched anywhere inside j.c through LIKE with % on
     * both sides; a keyword containing % or _ therefore acts as a wildcard.
     */
    static final String QUERY_KEYWORD_PATHS =
            "select j.a a,j.c c, j.[d] d,f.[b] e,a.b f,j.h h, f.[a] i from j left join d on d.a = j.[b] left join f on f.[a]=j.[e] left join a on a.[a]=j.[f] where a.c = 1 and j.c like (\"%\" || ? || \"%\");";

    /**
     * Ends in "o.b in " so the caller must append a parenthesized list; keeps j rows with h = 1
     * and is chosen by queryTrashItems for typeFilter 1.
     */
    static final String QUERY_FILTERED_PATHS =
            "select j.a a, j.c c, j.[d] d,f.[b] e,a.b f,j.h h,f.[a] i from j left join d on d.a = j.[b]  left join f on f.[a]=j.[e] left join a on a.[a]=j.[f] left join o on f.[c]=o.[a] where j.h = 1 and a.c = 1 and o.b in ";

    /**
     * The only placeholder is the language id inside e.b in (?,1), so rows tagged with that id or
     * with 1 both pass; callers append further " and ..." conditions after the trailing space.
     */
    static final String QUERY_TYPED_ITEMS =
            "select m.a a,h.[b] b,f.[b] c,a.b e,d.[c] d ,e.c h,m.[g] g,m.[h] f,f.[a] i,m.[j] j,e.b k  from m left join h on h.a = m.[b] left join f on f.a = m.[c] left join a on m.e = a.a left join d on m.f = d.a left join e on m.i = e.a left join o on f.[c]=o.[a] where m.g = 1 and e.b in (?,1) and a.c = 1 ";

    /**
     * Contains no placeholder, so it must run with no bind arguments, unlike its siblings that
     * bind the language id.
     */
    static final String QUERY_ITEMS =
            "select m.a a,h.[b] b,f.[b] c,a.b e,d.[c] d ,e.c h,m.[g]  g,m.[h] f,f.[a] i,m.[j] j  from m left join h on h.a = m.[b] left join f on f.a = m.[c] left join a on m.e = a.a left join d on m.f = d.a left join e on m.i = e.a left join o on f.[c]=o.[a] where e.b = 1 and a.c = 1 ";

    /**
     * Rows from i with i.g = 1 plus one language-id placeholder; the trailing "h.[b] in " must be
     * followed by a list, as queryItemsByNames does for typeFilter 1.
     */
    static final String QUERY_RECORDS =
            "select i.[a] a,e.[c] b,h.[b] c,i.[d] d,i.[e] e,a.[b] f,i.[g] g,i.[h] h,i.[i] i,i.[j] j,e.b k from i left join h on h.a = i.c left join a on i.f = a.a left join e on i.b = e.[a] where i.g = 1 and e.b in (?,1) and a.c = 1 and h.[b] in ";

    /**
     * Same shape as QUERY_FILTERED_PATHS but keeps j.h = 0; chosen by queryTrashItems for
     * typeFilter 0.
     */
    static final String QUERY_CACHE_PATHS =
            "select j.a a, j.c c, j.[d] d,f.[b] e,a.b f,j.h h,f.[a] i from j left join d on d.a = j.[b]  left join f on f.[a]=j.[e] left join a on a.[a]=j.[f] left join o on f.[c]=o.[a] where j.h = 0 and a.c = 1 and o.b in ";

    /**
     * m rows with m.g = 0; chosen by queryCacheItems for typeFilter 0.
     */
    static final String QUERY_TRASH_PATHS =
            "select m.a a,h.[b] b,f.[b] c,a.b e,d.[c] d ,e.c h,m.[g]  g,m.[h] f,f.[a] i,m.[j] j,e.b k  from m left join h on h.a = m.[b] left join f on f.a = m.[c] left join a on m.e = a.a left join d on m.f = d.a left join e on m.i = e.a left join o on f.[c]=o.[a] where m.g = 0 and e.b in (?,1) and a.c = 1 ";

    /**
     * i rows with i.g = 0; chosen by queryItemsByNames for typeFilter 0.
     */
    static final String QUERY_TRASH_TYPED =
            "select i.[a] a,e.[c] b,h.[b] c,i.[d] d,i.[e] e,a.[b] f,i.[g] g,i.[h] h,i.[i] i,i.[j] j,e.b k from i left join h on h.a = i.c left join a on i.f = a.a left join e on i.b = e.[a] where i.g = 0 and e.b in (?,1) and a.c = 1 and h.[b] in ";

    /**
     * Same as QUERY_TRASH_TYPED without any i.g condition; chosen by queryItemsByNames for
     * typeFilter 2.
     */
    static final String QUERY_TRASH_ITEMS =
            "select i.[a] a,e.[c] b,h.[b] c,i.[d] d,i.[e] e,a.[b] f,i.[g] g,i.[h] h,i.[i] i,i.[j] j,e.b k  from i left join h on h.a = i.c left join a on i.f = a.a left join e on i.b = e.[a] where e.b in (?,1) and a.c = 1 and h.[b] in ";

    /**
     * m rows without an m.g condition; used by queryCacheItems for typeFilter 2 and by
     * queryCacheByNames.
     */
    static final String QUERY_ITEMS_FILTERED =
            "select m.a a,h.[b] b,f.[b] c,a.b e,d.[c] d ,e.c h,m.[g] g,m.[h] f,f.[a] i,m.[j] j,e.b k  from m left join h on h.a = m.[b] left join f on f.a = m.[c] left join a on m.e = a.a left join d on m.f = d.a left join e on m.i = e.a left join o on f.[c]=o.[a] where e.b in (?,1) and a.c = 1 ";

    /**
     * j rows without a j.h condition; chosen by queryTrashItems for typeFilter 2.
     */
    static final String QUERY_PATHS_NO_TYPE =
            "select j.a a, j.c c, j.[d] d,f.[b] e,a.b f,j.h h,f.[a] i from j left join d on d.a = j.[b]  left join f on f.[a]=j.[e] left join a on a.[a]=j.[f] left join o on f.[c]=o.[a] where a.c = 1 and o.b in ";
    public static final String DATABASE_NAME = "CTD";
    /**
     * Because onUpgrade is empty, opening a file stored with an older version only records 8 as
     * the version and leaves the schema exactly as it was.
     */
    public static final int DATABASE_VERSION = 8;
    /**
     * Only sizes the initial StringBuilder capacity in buildInClause, at 20 characters per value;
     * it never changes the output.
     */
    private static final int ROW_SIZE_HINT = 20;

    /**
     * Index i holds the i-th letter, so TABLE_NAMES[10] is "k", [12] is "m", [13] is "n" and [14]
     * is "o"; SQL text elsewhere also spells these names out literally.
     */
    static final String[] TABLE_NAMES = new String[]{
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o"
    };

    /**
     * getScanExcludePaths returns this array itself, so an entry written by one caller is seen by
     * every later caller.
     */
    private static final String[] SCAN_EXCLUDE_PATHS = new String[]{
            "/mobcent", "/android/obb", "/data", "/android", "/tencent", "/android/data", "/data/data", "/dcim", "/pictures"
    };
    /**
     * Serializes replaceRecords and the delete-then-insert sequence in saveScanResults; read
     * methods do not take it.
     */
    private static final Object LOCK = new Object();
    private static final String DATABASE_TAG = "CacheTrashDB";
    /**
     * Shared handle for all methods; it stays null until ensureDatabaseOpen first runs and is
     * reopened by it whenever it is found closed.
     */
    private SQLiteDatabase database = null;

    /**
     * Double-checked creation: the asset copy and the reset of the cloud-scan flag run once,
     * before the first instance exists, and the constructor itself opens nothing.
     */
    public static CacheTrashDatabase getInstance() {
        if (instance == null) {
            synchronized (CacheTrashDatabase.class) {
                if (instance == null) {
                    TrashDbPuller.copyAssetDatabase();
                    TrashCloudPrefs.setAlreadyCloudyScan(false);
                    instance = new CacheTrashDatabase(BoostApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Passes a null cursor factory; the file named by DATABASE_NAME is opened later, on the first
     * ensureDatabaseOpen call.
     */
    private CacheTrashDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates no tables, so a database file that SQLite makes from scratch has none; queries
     * against it throw, and their catch blocks turn that into null or an empty list.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Intentionally does nothing; schema changes are not applied here whatever the stored version
     * is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Callers invoke it inside their own try blocks, so an exception from getWritableDatabase
     * becomes that caller's failure value.
     */
    private void ensureDatabaseOpen() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    /**
     * Wraps the escaped values in " (" and ") ", for example ["alpha","beta"] becomes "
     * ('alpha','beta') ". An empty list returns null, and null or empty entries are skipped.
     */
    public static String buildInClause(List<String> values) {
        int listSize = values.size();
        if (listSize == 0) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder(ROW_SIZE_HINT * listSize);
            builder.append(" (");
            for (int i = 0; i < listSize; ++i) {
                if (TextUtils.isEmpty(values.get(i))) {
                    continue;
                }
                // sqlEscapeString adds quotes and doubles any embedded single quote, so it's
                // becomes 'it''s' inside the SQL text.
                builder.append(DatabaseUtils.sqlEscapeString(values.get(i)));
                if (i + 1 < listSize) {
                    builder.append(",");
                }
            }
            builder.append(") ");
            return builder.toString();
        }
    }

    /**
     * Returns null when either list is null or empty, or when both queries come back empty.
     * excludePaths becomes the h.b list of the cache query and a PackageExcludeFilter for the
     * trash rows, while includePaths becomes the o.b list of both queries.
     */
    public ScanResult queryCacheAndTrash(List<String> includePaths, List<String> excludePaths, int typeFilter) {
        if (excludePaths == null || includePaths == null) {
            return null;
        }
        String excludeClause = buildInClause(excludePaths);
        if (excludeClause == null) {
            return null;
        }
        String includeClause = buildInClause(includePaths);
        PackageExcludeFilter filter = new PackageExcludeFilter(excludePaths);
        if (TextUtils.isEmpty(includeClause)) {
            return null;
        }
        // Passing false keeps the h.b clause in the cache query and lets queryTrashItems apply the
        // filter.
        List<TrashRecord> cacheRecords = queryCacheItems(includeClause, excludeClause, typeFilter, false);
        List<TrashPackage> trashPackages = queryTrashItems(includeClause, filter, typeFilter, false);
        ScanResult result = null;
        // A ScanResult is created only when some list has rows; a list that is empty or null is
        // never assigned to it.
        if (cacheRecords != null && !cacheRecords.isEmpty()) {
            result = new ScanResult();
            for (TrashRecord record : cacheRecords) {
                // Decrypts in place, so the returned objects carry plaintext paths and the stored
                // rows are not changed.
                record.path = DesCipher.decrypt(record.path, BOOSTER_KEY);
            }
            result.records = cacheRecords;
        }
        if (trashPackages != null && !trashPackages.isEmpty()) {
            if (result == null) {
                result = new ScanResult();
            }
            for (TrashPackage pkg : trashPackages) {
                pkg.path = DesCipher.decrypt(pkg.path, BOOSTER_KEY);
            }
            result.categories = trashPackages;
        }
        return result;
    }

    /**
     * Builds one query for all names without an h.b restriction, then groups the decrypted rows by
     * the normalized first segment of their path. Rows whose path is empty after decryption are
     * left out of every group.
     */
    public Map<String, ScanResult> groupByPackage(List<String> packageNames, int typeFilter, Map<String, String> labelMap) {
        if (packageNames == null) {
            return null;
        }
        String includeClause = buildInClause(packageNames);
        if (TextUtils.isEmpty(includeClause)) {
            return null;
        }
        List<TrashRecord> cacheRecords = queryCacheItems(includeClause, null, typeFilter, true);
        List<TrashPackage> trashPackages = queryTrashItems(includeClause, null, typeFilter, true);
        Map<String, ScanResult> resultMap = new HashMap<>();
        if (cacheRecords != null) {
            for (int i = 0; i < cacheRecords.size(); ++i) {
                TrashRecord record = cacheRecords.get(i);
                record.path = DesCipher.decrypt(record.path, BOOSTER_KEY);
                if (!TextUtils.isEmpty(record.path)) {
                    // Group by the first segment of the path
                    if (record.path.startsWith("/")) {
                        // A leading slash makes split return an empty first element, so
                        // "/Tencent/MicroMsg" gives ["", "Tencent", "MicroMsg"] and the key comes
                        // from "Tencent".
                        String[] parts = record.path.split("/");
                        record.remark = parts[1];
                    } else {
                        String[] parts = record.path.split("/");
                        record.remark = parts[0];
                    }
                    record.remark = PathUtils.normalizeName(record.remark);
                    ScanResult scanResult = resultMap.get(record.remark);
                    if (scanResult == null) {
                        // Both lists are created up front because the same key can later receive
                        // trash packages in the second loop.
                        scanResult = new ScanResult(new ArrayList<>(), new ArrayList<>());
                        resultMap.put(record.remark, scanResult);
                    }
                    scanResult.records.add(record);
                }
            }
        }
        if (trashPackages != null) {
            for (int i = 0; i < trashPackages.size(); ++i) {
                // Same grouping as the cache loop, but the key is stored in pkg.note and the row
                // goes into categories.
                TrashPackage pkg = trashPackages.get(i);
                pkg.path = DesCipher.decrypt(pkg.path, BOOSTER_KEY);
                if (!TextUtils.isEmpty(pkg.path)) {
                    if (pkg.path.startsWith("/")) {
                        String[] parts = pkg.path.split("/");
                        pkg.note = parts[1];
                    } else {
                        String[] parts = pkg.path.split("/");
                        pkg.note = parts[0];
                    }
                    pkg.note = PathUtils.normalizeName(pkg.note);
                    ScanResult scanResult = resultMap.get(pkg.note);
                    if (scanResult == null) {
                        scanResult = new ScanResult(new ArrayList<>(), new ArrayList<>());
                        resultMap.put(pkg.note, scanResult);
                    }
                    scanResult.categories.add(pkg);
                }
            }
        }
        // Every requested package gets a key, null when nothing was found for it
        for (String name : packageNames) {
            // Keys here come from labelMap values, not from the package names, and are normalized
            // the same way as path segments; groups already present are left untouched, so callers
            // must handle null values.
            String label = labelMap.get(name);
            label = PathUtils.normalizeName(label);
            if (label != null) {
                ScanResult scanResult = resultMap.get(label);
                if (scanResult == null) {
                    resultMap.put(label, null);
                }
            }
        }
        return resultMap;
    }

    /**
     * Picks the prefix by typeFilter 0, 1 or 2 and appends inClause as the o.b list. Any other
     * value leaves the prefix empty, so the statement is invalid and its exception comes back as
     * null.
     */
    private List<TrashPackage> queryTrashItems(String inClause, Filter<TrashPackage> filter, int typeFilter, boolean excludeEmptyPath) {
        String sql = "";
        if (typeFilter == 0) {
            sql = QUERY_CACHE_PATHS;
        } else if (typeFilter == 1) {
            sql = QUERY_FILTERED_PATHS;
        } else if (typeFilter == 2) {
            sql = QUERY_PATHS_NO_TYPE;
        }

        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            cursor = database.rawQuery(sql + inClause, null);
            // With no filter the list is returned as read, with empty paths still present;
            // groupByPackage relies on its own emptiness check after decryption.
            if (filter == null) {
                return TrashPackage.listFromCursor(cursor, null);
            } else {
                List<TrashPackage> list;
                // When excludeEmptyPath is true the supplied filter is not applied, and the list
                // is only pruned of empty paths.
                if (!excludeEmptyPath) {
                    list = TrashPackage.listFromCursor(cursor, filter);
                } else {
                    list = TrashPackage.listFromCursor(cursor, null);
                }

                if (list != null && !list.isEmpty()) {
                    // Iterating from the end lets remove(i) run without shifting the entries still
                    // to be visited.
                    for (int i = list.size() - 1; i >= 0; --i) {
                        TrashPackage pkg = list.get(i);
                        if (TextUtils.isEmpty(pkg.path)) {
                            list.remove(i);
                        }
                    }
                }

                return list;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * inClause1 is always appended as the o.b list. inClause2 is appended as the h.b list only
     * when excludeEmptyPath is false, so groupByPackage, which passes true, gets no h.b
     * restriction.
     */
    private List<TrashRecord> queryCacheItems(String inClause1, String inClause2, int typeFilter, boolean excludeEmptyPath) {
        StringBuilder sql = new StringBuilder();
        int modeStatus;

        if (typeFilter == 0) {
            sql.append(QUERY_TRASH_PATHS);
        } else if (typeFilter == 1) {
            sql.append(QUERY_TYPED_ITEMS);
        } else if (typeFilter == 2) {
            sql.append(QUERY_ITEMS_FILTERED);
        }

        if (!excludeEmptyPath) {
            sql.append(" and h.b in ").append(inClause2);
        }

        sql.append(" and o.b in ").append(inClause1);
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            // The same language id fills the e.b placeholder and then acts as the mode for
            // filterCacheByMode, so both steps select by the same value.
            modeStatus = LanguageUtils.getLanguageId(BoostApplication.getInstance());
            cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(modeStatus)});
            List<TrashRecord> records = TrashRecord.fromCursor(cursor);
            // With id 16 the mode filter is skipped and every row the query returned goes on to
            // the empty-path pruning.
            if (modeStatus != TYPE_ALL) {
                records = filterCacheByMode(modeStatus, records);
            }

            if (records != null && !records.isEmpty()) {
                for (int i = records.size() - 1; i >= 0; --i) {
                    TrashRecord record = records.get(i);
                    if (TextUtils.isEmpty(record.path)) {
                        records.remove(i);
                    }
                }
            }

            return records;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Keeps the entries of the given mode; when they are fewer than the others,
    // the other entries are kept too unless one of the mode's entries has the same id.
    private List<TrashItem2> filterItemsByMode(int mode, List<TrashItem2> items) {
        if (items == null) {
            return null;
        }
        // Returns a new list rather than the input list, except in the two branches that return
        // matches or nonMatches directly.
        List<TrashItem2> filtered = new ArrayList<>();
        List<TrashItem2> matches = new ArrayList<>();
        List<TrashItem2> nonMatches = new ArrayList<>();

        for (TrashItem2 item : items) {
            // An item in the mode with an empty path lands in neither list, so it is dropped
            // whichever branch runs later.
            if (item.state == mode) {
                if (!TextUtils.isEmpty(item.path)) {
                    matches.add(item);
                }
            } else {
                nonMatches.add(item);
            }
        }

        // Example: 1 match and 3 non-matches, one of which has the match's id, gives the 2
        // remaining non-matches followed by the match; 2 matches against 2 non-matches gives only
        // the matches.
        if (matches.size() > 0) {
            if (matches.size() >= nonMatches.size()) {
                filtered = matches;
            } else if (matches.size() < nonMatches.size()) {
                List<TrashItem2> duplicates = new ArrayList<>();
                for (TrashItem2 m : matches) {
                    for (TrashItem2 n : nonMatches) {
                        // Only the first non-match with an equal id is collected for each match,
                        // and removeAll then drops every element equal to a collected one.
                        if (m.id == n.id) {
                            duplicates.add(n);
                            break;
                        }
                    }
                }
                nonMatches.removeAll(duplicates);
                filtered.addAll(nonMatches);
                filtered.addAll(matches);
            }
        } else {
            filtered = nonMatches;
        }
        return filtered;
    }


    // Same selection as filterItemsByMode, for cache records
    private List<TrashRecord> filterCacheByMode(int mode, List<TrashRecord> records) {
        if (records == null) {
            return null;
        }
        // Same algorithm as filterItemsByMode; rows with an empty label in the mode are dropped.
        List<TrashRecord> filtered = new ArrayList<>();
        List<TrashRecord> matches = new ArrayList<>();
        List<TrashRecord> nonMatches = new ArrayList<>();

        for (TrashRecord r : records) {
            // r.enabled is filled from the scan item's listId in convertScanItems, and rows in the
            // mode must have a non-empty label to be kept.
            if (r.enabled == mode) {
                if (!TextUtils.isEmpty(r.label)) {
                    matches.add(r);
                }
            } else {
                nonMatches.add(r);
            }
        }

        // Example: mode 2, rows with enabled values 2, 1 and 1, and no shared type, gives both
        // enabled-1 rows followed by the enabled-2 row, because 1 match is fewer than 2 others.
        if (matches.size() > 0) {
            if (matches.size() >= nonMatches.size()) {
                filtered = matches;
            } else if (matches.size() < nonMatches.size()) {
                List<TrashRecord> duplicates = new ArrayList<>();
                for (TrashRecord m : matches) {
                    for (TrashRecord n : nonMatches) {
                        // Duplicates here are judged by type, not by id as in filterItemsByMode.
                        if (m.type == n.type) {
                            duplicates.add(n);
                            break;
                        }
                    }
                }
                nonMatches.removeAll(duplicates);
                filtered.addAll(nonMatches);
                filtered.addAll(matches);
            }
        } else {
            filtered = nonMatches;
        }
        return filtered;
    }


    /**
     * Reads every column of table "k" through TrashRule.listFromCursor and returns null on any
     * failure.
     */
    private List<TrashRule> queryStoredRecords() {
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            cursor = database.query(TABLE_NAMES[10], null, null, null, null, null, null);
            return TrashRule.listFromCursor(cursor);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null both on failure and when the table has no rows, so callers cannot tell the two
     * apart. Each stored path is decrypted in order.
     */
    public String[] getAllPaths() {
        List<TrashRule> records = queryStoredRecords();
        if (records == null) {
            return null;
        } else {
            int size = records.size();
            if (size < 1) {
                return null;
            } else {
                String[] result = new String[records.size()];
                for (int i = 0; i < size; ++i) {
                    result[i] = DesCipher.decrypt(records.get(i).path, BOOSTER_KEY);
                }
                return result;
            }
        }
    }


    /**
     * Clears table "k" and writes the given rules in one transaction under LOCK, so an exception
     * ends the transaction without success and the old rows stay.
     */
    public boolean replaceRecords(List<TrashRule> records) {
        if (records == null) {
            return false;
        }
        synchronized (LOCK) {
            try {
                ensureDatabaseOpen();
                database.beginTransaction();
                database.delete(TABLE_NAMES[10], null, null);
                for (TrashRule record : records) {
                    ContentValues values = new ContentValues();
                    values.put("b", record.name);
                    // record.path is stored as given, without DesCipher.encrypt, while getAllPaths
                    // decrypts the values it reads back.
                    values.put("c", record.path);
                    values.put("d", record.type);
                    database.insert(TABLE_NAMES[10], null, values);
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                // The inTransaction check skips endTransaction when the open or beginTransaction
                // failed, since there is then no transaction to end.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Binds the keyword into the LIKE pattern and decrypts each returned path in place, but keeps
     * rows whose path is empty. A null keyword makes the Android bind step throw, and the method
     * returns null.
     */
    public List<TrashPackage> searchByKeyword(String keyword) {
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            cursor = database.rawQuery(QUERY_KEYWORD_PATHS, new String[]{keyword});
            List<TrashPackage> trashList = TrashPackage.listFromCursor(cursor, null);
            if (trashList != null) {
                for (TrashPackage item : trashList) {
                    item.path = DesCipher.decrypt(item.path, BOOSTER_KEY);
                }
                return trashList;
            } else {
                return trashList;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Selects the i-based query by typeFilter, binds the language id, applies filterItemsByMode
     * unless the id is 16, and then drops items with an empty category rather than an empty path.
     */
    public List<TrashItem2> queryItemsByNames(List<String> packageNames, int typeFilter) {
        String inClause = buildInClause(packageNames);
        if (TextUtils.isEmpty(inClause)) {
            return null;
        } else {
            String baseSql = "";
            if (typeFilter == 0) {
                baseSql = QUERY_TRASH_TYPED;
            } else if (typeFilter == 1) {
                baseSql = QUERY_RECORDS;
            } else if (typeFilter == 2) {
                baseSql = QUERY_TRASH_ITEMS;
            }
            baseSql += inClause;
            Cursor cursor = null;
            try {
                ensureDatabaseOpen();
                // If packageNames is null, buildInClause is called before this try block, so its
                // exception is not caught here.
                int mode = LanguageUtils.getLanguageId(BoostApplication.getInstance());
                cursor = database.rawQuery(baseSql, new String[]{String.valueOf(mode)});
                List<TrashItem2> items = TrashItem2.listFromCursor(cursor);
                if (mode != TYPE_ALL) {
                    items = filterItemsByMode(mode, items);
                }
                if (items != null && !items.isEmpty()) {
                    for (int idx = items.size() - 1; idx >= 0; --idx) {
                        if (TextUtils.isEmpty(items.get(idx).category)) {
                            items.remove(idx);
                        }
                    }
                }
                return items;
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }
    }


    /**
     * Does nothing for null or empty results. Each item with a non-empty id is queued for
     * deletion, but only items of type 0 are converted and inserted again.
     */
    private void saveScanResults(List<CloudTrashItem> results, int stateFlag, List<String> excludePaths) {
        if (results != null && !results.isEmpty()) {
            List<String> pathsToClean = new ArrayList<>();
            List<CloudTrashItem> appsToClean = new ArrayList<>();
            ArrayList<TrashRecord> cacheItems = new ArrayList<>();
            ArrayList<TrashPackage> trashItems = new ArrayList<>();

            for (int i = 0; i < results.size(); ++i) {
                CloudTrashItem item = results.get(i);
                String path = item.id;
                if (!TextUtils.isEmpty(path)) {
                    pathsToClean.add(path);
                    if (item.type == 0) {
                        appsToClean.add(item);
                    }
                }
            }
            if (!appsToClean.isEmpty()) {
                // stateFlag travels as listId into record.version and pkg.rank and ends up in
                // column f.d, which queryNextBatch reads as d = 1 and queryLatestTimestamp reads
                // as d = 0.
                convertScanItems(appsToClean, stateFlag, cacheItems, trashItems);
            }
            synchronized (LOCK) {
                // Deleting first clears the f, m and j rows keyed by these ids, so the inserts
                // that follow recreate them instead of merging into old values.
                if (!pathsToClean.isEmpty()) {
                    deleteByPaths(pathsToClean);
                }
                insertCacheAndTrash(cacheItems, trashItems);
                if (excludePaths != null) {
                    insertPaths(excludePaths);
                }
            }
        }
    }

    /**
     * The ids are quoted strings matched against m.c, j.e and f.a, the columns that the insert
     * methods fill with the item id. The three deletes are not in one transaction, so a failure
     * stops the remaining deletes silently.
     */
    private void deleteByPaths(List<String> pathsToClean) {
        String sql = "DELETE FROM " + TABLE_NAMES[12] + " WHERE c in " + buildInClause(pathsToClean);
        try {
            ensureDatabaseOpen();
            database.execSQL(sql);
            sql = "DELETE FROM " + TABLE_NAMES[9] + " WHERE e in " + buildInClause(pathsToClean);
            database.execSQL(sql);
            sql = "DELETE FROM " + TABLE_NAMES[5] + " WHERE a in " + buildInClause(pathsToClean);
            database.execSQL(sql);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cache rows go in first, then trash rows, each in its own transaction, so a failure in one
     * batch does not undo the other.
     */
    private void insertCacheAndTrash(List<TrashRecord> cacheItems, List<TrashPackage> trashItems) {
        long time = System.currentTimeMillis();
        if (!cacheItems.isEmpty()) {
            insertCacheItems(cacheItems);
        }
        if (!trashItems.isEmpty()) {
            insertTrashItems(trashItems);
        }
    }

    /**
     * Each item yields one TrashRecord and one TrashPackage per entry in packageInfos, unless the
     * matching suggestion is -1. An item with three packages therefore gives three rows that share
     * an id and path and differ only in package hash.
     */
    private void convertScanItems(List<CloudTrashItem> scannedItems, int listId, List<TrashRecord> cacheItems, List<TrashPackage> trashItems) {
        for (CloudTrashItem item : scannedItems) {
            List<CloudTrashItem.PackageInfo2> apps = item.packageInfos;
            if (apps != null && !apps.isEmpty()) {
                for (CloudTrashItem.PackageInfo2 app : apps) {
                    String originPackageName = app.packageName;
                    // Package fields hold PathHasher.hash output rather than the raw name, and
                    // that hash is what goes into h.b and j.c.
                    String hashedPackageName = PathHasher.hash(originPackageName);
                    if (item.installSuggestion != -1) {
                        TrashRecord record = new TrashRecord();
                        // A non-numeric id throws NumberFormatException here; nothing up to
                        // saveScanResults catches it, and it occurs before LOCK is taken, so
                        // nothing is written.
                        record.lastModified = Long.valueOf(item.id).longValue();
                        record.description = item.installDescription;
                        record.packageName = hashedPackageName;
                        record.count = item.installSuggestion;
                        record.label = item.description;
                        record.note = item.title;
                        record.updateTime = item.updateTime;
                        record.version = listId;
                        // Paths stay plaintext here and are encrypted only inside the insert
                        // methods, after their root segment has been hashed.
                        record.path = PathUtils.toKey(item.path);
                        record.enabled = item.listId;
                        record.status = item.versionCode;
                        record.fileSize = item.totalSize;
                        cacheItems.add(record);
                    }
                    if (item.uninstallSuggestion != -1) {
                        TrashPackage pkg = new TrashPackage();
                        pkg.timestamp = Long.valueOf(item.id);
                        pkg.category = item.uninstallDescription;
                        pkg.packageNames = hashedPackageName;
                        pkg.count = item.uninstallSuggestion;
                        pkg.name = app.appName;
                        pkg.size = item.updateTime;
                        pkg.rank = listId;
                        pkg.path = PathUtils.toKey(item.path);
                        // State 1 lands in a.c, which every read query requires to equal 1.
                        pkg.state = 1;
                        trashItems.add(pkg);
                    }
                }
            }
        }
    }

    /**
     * For each record, gets or creates ids in h for the package hash, o for the root segment, f
     * for the encrypted path, a for the description and e for the label. It then inserts or
     * updates the m row linking them, and all records share one transaction that an exception
     * silently rolls back.
     */
    private void insertCacheItems(List<TrashRecord> cacheItems) {
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            database.beginTransaction();

            for (TrashRecord item : cacheItems) {
                String sql = "select h.a from " + TABLE_NAMES[7] + " where h.b=?";
                String[] args = new String[]{item.packageName};
                cursor = database.rawQuery(sql, args);
                long labelId;

                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("b", item.packageName);
                    labelId = database.insertWithOnConflict(TABLE_NAMES[7], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    labelId = cursor.getInt(cursor.getColumnIndex("a"));
                }
                closeCursor(cursor);
                // "/Tencent/MicroMsg" splits into ["", "Tencent", "MicroMsg"] and
                // "Tencent/MicroMsg" into ["Tencent", "MicroMsg"]; both hash "Tencent" as the root
                // name.
                String[] parts = item.path.split("/");
                String rootName = "";
                if (parts != null && parts.length > 0) {
                    if (parts[0].length() == 0) {
                        rootName = PathHasher.hash(parts[1]);
                    } else {
                        rootName = PathHasher.hash(parts[0]);
                    }
                }
                long fileId;
                sql = "select f.a, f.b from " + TABLE_NAMES[5] + " where f.b=?";
                // Must follow the root computation and precede the f.b lookup, because f.b stores
                // encrypted paths; it also leaves item.path encrypted on the caller's object.
                item.path = DesCipher.encrypt(item.path, BOOSTER_KEY);
                args = new String[]{item.path};
                cursor = database.rawQuery(sql, args);

                if (!cursor.moveToFirst()) {
                    sql = "select o.a from " + TABLE_NAMES[14] + " where o.b=?";
                    Cursor cursor2 = database.rawQuery(sql, new String[]{rootName});
                    ContentValues values = new ContentValues();
                    long rootId;

                    if (!cursor2.moveToFirst()) {
                        values.put("b", rootName);
                        rootId = database.insertWithOnConflict(TABLE_NAMES[14], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        rootId = cursor2.getLong(cursor2.getColumnIndex("a"));
                    }
                    values.clear();
                    // A new f row takes the scan item id as its key a, the state flag as d and the
                    // update time as f; an existing f row keeps its own key.
                    values.put("a", item.lastModified);
                    values.put("b", item.path);
                    values.put("c", rootId);
                    values.put("d", item.version);
                    values.put("f", item.updateTime);
                    // "f" is the same table as TABLE_NAMES[5].
                    database.insert("f", null, values);
                    fileId = item.lastModified;
                    closeCursor(cursor2);
                } else {
                    fileId = cursor.getLong(cursor.getColumnIndex("a"));
                }
                closeCursor(cursor);
                sql = "select a.[a] from " + TABLE_NAMES[0] + " where a.b=? and a.c=?";
                // Integers are turned into strings with "" + because rawQuery binds only String
                // arguments.
                String[] args3 = new String[]{item.description, "" + item.enabled};
                cursor = database.rawQuery(sql, args3);
                long desId;
                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("b", item.description);
                    values.put("c", item.enabled);
                    desId = database.insertWithOnConflict(TABLE_NAMES[0], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    desId = cursor.getLong(cursor.getColumnIndex("a"));
                }
                closeCursor(cursor);
                sql = "select e.a from " + TABLE_NAMES[4] + " where e.b=? and e.c=?";
                args3 = new String[]{"" + item.enabled, item.label};
                cursor = database.rawQuery(sql, args3);
                long uiInfoId;
                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("a", item.fileSize);
                    values.put("b", item.enabled);
                    values.put("c", item.label);
                    uiInfoId = database.insertWithOnConflict(TABLE_NAMES[4], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    uiInfoId = cursor.getLong(cursor.getColumnIndex("a"));
                }
                closeCursor(cursor);
                // Adds a second e row for the note only when the note is non-empty and status is
                // not 1; the m row links only uiInfoId, never this row.
                if (!TextUtils.isEmpty(item.note) && item.status != 1) {
                    sql = "select e.a from " + TABLE_NAMES[4] + " where e.b=? and e.c=?";
                    args3 = new String[]{"" + item.status, item.note};
                    cursor = database.rawQuery(sql, args3);

                    if (!cursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        values.put("a", item.fileSize);
                        values.put("b", item.status);
                        values.put("c", item.note);
                        database.insertWithOnConflict(TABLE_NAMES[4], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        cursor.getLong(cursor.getColumnIndex("a"));
                    }
                    closeCursor(cursor);
                }
                // The pair of label id and file id identifies an m row, so a repeated package and
                // path updates that row instead of adding another.
                sql = "select m.a from " + TABLE_NAMES[12] + " where m.b=? and m.c=? ";
                String[] args4 = new String[]{"" + labelId, "" + fileId};
                cursor = database.rawQuery(sql, args4);
                ContentValues values = new ContentValues();
                values.put("b", labelId);
                values.put("c", fileId);
                values.put("e", desId);
                values.put("g", item.count);
                values.put("h", item.level);
                values.put("i", uiInfoId);
                if (!cursor.moveToFirst()) {
                    database.insert(TABLE_NAMES[12], null, values);
                } else {
                    database.update(TABLE_NAMES[12], values, "m.b=? and m.c=?", args4);
                }
                closeCursor(cursor);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            // Closes a cursor left open by an exception mid-loop; endTransaction without
            // setTransactionSuccessful discards the whole batch.
            closeCursor(cursor);
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Same get-or-create pattern as insertCacheItems for a, o and f. The last step writes a j row
     * keyed by the file id, or adds the package hash to the existing j row for that file.
     */
    private void insertTrashItems(List<TrashPackage> trashItems) {
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            database.beginTransaction();
            for (TrashPackage item : trashItems) {
                String sql = "select a.[a] from " + TABLE_NAMES[0] + " where a.b=? and a.c=?";
                String[] args = new String[]{item.category, "" + item.state};
                cursor = database.rawQuery(sql, args);
                long desId;
                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("b", item.category);
                    values.put("c", item.state);
                    desId = database.insertWithOnConflict(TABLE_NAMES[0], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    desId = cursor.getLong(cursor.getColumnIndex("a"));
                }
                closeCursor(cursor);
                String[] parts = item.path.split("/");
                String rootName = "";
                if (parts != null && parts.length > 0) {
                    if (parts[0].length() == 0) {
                        rootName = PathHasher.hash(parts[1]);
                    } else {
                        rootName = PathHasher.hash(parts[0]);
                    }
                }
                long fileId;
                item.path = DesCipher.encrypt(item.path, BOOSTER_KEY);
                sql = "select f.b, f.a from " + TABLE_NAMES[5] + " where f.b=?";
                args = new String[]{item.path};
                cursor = database.rawQuery(sql, args);
                if (!cursor.moveToFirst()) {
                    sql = "select o.a from " + TABLE_NAMES[14] + " where o.b=?";
                    Cursor cursor2 = database.rawQuery(sql, new String[]{rootName});
                    ContentValues values = new ContentValues();
                    long rootId;
                    if (!cursor2.moveToFirst()) {
                        values.put("b", rootName);
                        rootId = database.insertWithOnConflict(TABLE_NAMES[14], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        rootId = cursor2.getLong(cursor2.getColumnIndex("a"));
                    }
                    values.clear();
                    values.put("a", item.timestamp);
                    values.put("b", item.path);
                    values.put("c", rootId);
                    values.put("d", item.rank);
                    values.put("f", item.size);
                    database.insert("f", null, values);
                    fileId = item.timestamp;
                    closeCursor(cursor2);
                } else {
                    fileId = cursor.getLong(cursor.getColumnIndex("a"));
                }
                closeCursor(cursor);
                sql = "select j.c from " + TABLE_NAMES[9] + " where j.e=?";
                String[] args3 = new String[]{"" + fileId};
                // At most one j row per file id is expected; later packages for the same file are
                // merged into its c column.
                Cursor cursor2 = database.rawQuery(sql, args3);
                if (!cursor2.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("c", item.packageNames);
                    values.put("d", item.name);
                    values.put("e", fileId);
                    values.put("f", desId);
                    values.put("h", item.count);
                    database.insert(TABLE_NAMES[9], null, values);
                } else {
                    // Package names are stored joined with '+'
                    String pkgNames = cursor2.getString(cursor2.getColumnIndex("c"));
                    if (!TextUtils.isEmpty(pkgNames)) {
                        // split takes a regex, and the brackets make + literal; for example
                        // "h1+h2" gives ["h1","h2"], a new "h3" turns the value into "h1+h2+h3",
                        // and a repeat of "h1" changes nothing.
                        String[] labels = pkgNames.split("[+]");
                        List<String> labelList = Arrays.asList(labels);
                        if (!labelList.contains(item.packageNames)) {
                            ContentValues values = new ContentValues();
                            values.put("c", pkgNames + "+" + item.packageNames);
                            database.update(TABLE_NAMES[9], values, "j.e=?", args3);
                        }
                    }
                }
                closeCursor(cursor2);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            closeCursor(cursor);
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Accepts null or already closed cursors, so finally blocks can call it on a cursor the loop
     * has already closed.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Adds each path to table "n" unless a row with that b already exists. The inserts share one
     * transaction, so a duplicate later in the same list sees the earlier insert and is skipped.
     */
    private void insertPaths(List<String> excludedPaths) {
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            for (String path : excludedPaths) {
                String where = "b=?";
                String[] args = new String[]{path};
                cursor = database.query(TABLE_NAMES[13], null, where, args, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    values.clear();
                    values.put("b", path);
                    database.insert(TABLE_NAMES[13], null, values);
                }
                closeCursor(cursor);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            closeCursor(cursor);
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns an empty list when table "n" has no rows and null only on failure; rows with an
     * empty b are skipped.
     */
    public List<FilePathBean> getExcludedNames() {
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            String[] cols = new String[]{"b"};
            cursor = database.query(TABLE_NAMES[13], cols, null, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            List<FilePathBean> beans = new ArrayList<>();
            int idx = cursor.getColumnIndex("b");
            while (cursor.moveToNext()) {
                FilePathBean bean = new FilePathBean();
                bean.path = cursor.getString(idx);
                if (!TextUtils.isEmpty(bean.path)) {
                    beans.add(bean);
                }
            }
            return beans;
        } catch (Exception e) {
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Wraps getAllPaths, so it returns null when there are no rows or on failure; only the path
     * field of each bean is set.
     */
    public List<FilePathBean> getAllPathEntries() {
        String[] paths = getAllPaths();
        List<FilePathBean> beans = null;
        if (paths != null) {
            beans = new ArrayList<>();
            for (String p : paths) {
                FilePathBean bean = new FilePathBean();
                bean.path = p;
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * Drops and recreates table "n", discarding every stored name; any error is ignored, and if
     * the create fails the table is left missing.
     */
    public void resetTable() {
        try {
            ensureDatabaseOpen();
            database.execSQL("DROP TABLE IF EXISTS n");
            database.execSQL("create table n  (a INTEGER   PRIMARY KEY AUTOINCREMENT,b text null )");
        } catch (Exception ignored) {
        }
    }

    // Reads the next page of entries after the stored id and advances it;
    // the stored id is reset once a short page is read.
    public List<FilePathBean> queryNextBatch() {
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            String[] cols = new String[]{"a", "f"};
            // Selects f rows with d = 1, which saveScanResults writes for modes 10 and 12, and
            // with an id above the cursor kept in TrashCloudPrefs, ten at a time in ascending id
            // order.
            String selection = "d=? and a>?";
            String[] selArgs = new String[]{"1", String.valueOf(TrashCloudPrefs.getCloudId())};
            cursor = database.query(TABLE_NAMES[5], cols, selection, selArgs, null, null, "a ASC", "10");
            if (cursor == null) {
                return null;
            } else {
                List<FilePathBean> beans = new ArrayList<>();
                while (cursor.moveToNext()) {
                    FilePathBean bean = new FilePathBean();
                    bean.id = cursor.getLong(cursor.getColumnIndex("a"));
                    bean.updateTime = cursor.getLong(cursor.getColumnIndex("f"));
                    beans.add(bean);
                }
                // With ids 1 to 25 and a stored 0, the calls return 1-10 and store 10, return
                // 11-20 and store 20, then return 21-25 and reset to 0. With exactly 20 rows the
                // third call finds nothing and returns null, and the stored 20 stays until higher
                // ids appear.
                if (beans.size() > 0) {
                    if (beans.size() < 10) {
                        TrashCloudPrefs.setCloudId(0L);
                    } else {
                        TrashCloudPrefs.setCloudId(beans.get(beans.size() - 1).id);
                    }
                } else {
                    return null;
                }
                return beans;
            }
        } catch (Exception e) {
            return null;
        } finally {
            closeCursor(cursor);
        }

    }

    /**
     * Returns the version recorded in the opened file. On any open failure it returns
     * DATABASE_VERSION instead, so callers cannot tell a failure from a normal result.
     */
    public int getDatabaseVersion() {
        try {
            ensureDatabaseOpen();
            return database.getVersion();
        } catch (Exception e) {
            return DATABASE_VERSION;
        }
    }

    public long queryLatestTimestamp() {
        Cursor cursor = null;
        long timestamp = 0L;
        try {
            ensureDatabaseOpen();
            // max over an empty set is NULL, which getLong reads as 0, so an empty table also
            // yields MIN_TIMESTAMP.
            String sql = "SELECT max(f.f) f FROM f WHERE f.d=0";
            String[] args = null;
            cursor = database.rawQuery(sql, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    timestamp = cursor.getLong(cursor.getColumnIndex("f"));
                }
                // Closed here and again in finally; closeCursor skips cursors that are already
                // closed.
                cursor.close();
            }
            return timestamp > MIN_TIMESTAMP ? timestamp : MIN_TIMESTAMP;
        } catch (Exception e) {
            return MIN_TIMESTAMP;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * excludedPrefixes is used only for ACTION_CLEAN_ALL; any other mode value is ignored without
     * writing anything.
     */
    public void processScanResult(List<String> excludedPrefixes, List<CloudTrashItem> scannedItems, int mode) {
        switch (mode) {
            case ACTION_CLEAN_CACHE:
                saveScanResults(scannedItems, 1, null);
                break;
            case ACTION_CLEAN_TRASH:
                saveScanResults(scannedItems, 0, null);
                break;
            case ACTION_CLEAN_ALL:
                removeExcludedPrefixes(excludedPrefixes, scannedItems);
                break;
            default:
                break;
        }
    }

    private void removeExcludedPrefixes(List<String> excludedPrefixes, List<CloudTrashItem> scannedItems) {
        if (excludedPrefixes == null) {
            return;
        }
        // Works on a copy, so the caller's list is never changed.
        List<String> filteredPrefixes = new ArrayList<>(excludedPrefixes);
        long time = System.currentTimeMillis();
        // With null or empty scannedItems nothing is saved, not even the prefixes.
        if (scannedItems != null && !scannedItems.isEmpty()) {
            for (CloudTrashItem item : scannedItems) {
                if (!TextUtils.isEmpty(item.path)) {
                    // Example: prefixes ["/cache","/logs"] and a scanned path "/cache/img" leave
                    // ["/logs"] to be stored. remove drops one occurrence per call, so a prefix
                    // listed twice can survive.
                    for (String badPrefix : excludedPrefixes) {
                        if (item.path.startsWith(badPrefix)) {
                            filteredPrefixes.remove(badPrefix);
                        }
                    }
                }
            }
            saveScanResults(scannedItems, 1, filteredPrefixes);
        }
    }

    public static String[] getScanExcludePaths() {
        return SCAN_EXCLUDE_PATHS;
    }

    /**
     * QUERY_TYPED_ITEMS plus an h.b condition; the bind order must be language id first and
     * package key second, matching the placeholder order. Returned paths stay encrypted.
     */
    public List<TrashRecord> queryCacheByKey(String pkgName) {
        String sql = CacheTrashDatabase.QUERY_TYPED_ITEMS + " and h.b=?";
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            int typeFilter = LanguageUtils.getLanguageId(BoostApplication.getInstance());
            cursor = database.rawQuery(sql, new String[]{String.valueOf(typeFilter), pkgName});
            List<TrashRecord> records = TrashRecord.fromCursor(cursor);
            if (typeFilter != TYPE_ALL) {
                records = filterCacheByMode(typeFilter, records);
            }
            if (records != null && !records.isEmpty()) {
                for (int i = records.size() - 1; i >= 0; --i) {
                    TrashRecord item = records.get(i);
                    if (TextUtils.isEmpty(item.path)) {
                        records.remove(i);
                    }
                }
                return records;
            } else {
                return records;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds no m.g restriction because it uses QUERY_ITEMS_FILTERED; returned paths stay encrypted,
     * unlike in queryCacheBySql.
     */
    public List<TrashRecord> queryCacheByNames(List<String> packageNames) {
        String inClause = buildInClause(packageNames);
        if (TextUtils.isEmpty(inClause)) {
            return null;
        } else {
            String sql = new StringBuilder().append(CacheTrashDatabase.QUERY_ITEMS_FILTERED).append(" and h.b in ")
                    .append(inClause).toString();
            Cursor cursor = null;
            try {
                ensureDatabaseOpen();
                int typeFilter = LanguageUtils.getLanguageId(BoostApplication.getInstance());
                cursor = database.rawQuery(sql, new String[]{String.valueOf(typeFilter)});
                List<TrashRecord> records = TrashRecord.fromCursor(cursor);
                if (typeFilter != TYPE_ALL) {
                    records = filterCacheByMode(typeFilter, records);
                }
                if (records != null && !records.isEmpty()) {
                    for (int i = records.size() - 1; i >= 0; --i) {
                        TrashRecord record = records.get(i);
                        if (TextUtils.isEmpty(record.path)) {
                            records.remove(i);
                        }
                    }
                    return records;
                } else {
                    return records;
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * The caller's SQL must contain exactly one placeholder, for the language id. Empty SQL or a
     * failure returns the immutable Collections.emptyList, so callers must not add to the result;
     * kept rows have their paths decrypted.
     */
    List<TrashRecord> queryCacheBySql(String sql) {
        if (TextUtils.isEmpty(sql)) {
            return Collections.emptyList();
        }
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            int typeFilter = LanguageUtils.getLanguageId(BoostApplication.getInstance());
            cursor = database.rawQuery(sql, new String[]{String.valueOf(typeFilter)});
            List<TrashRecord> records = TrashRecord.fromCursor(cursor);
            if (typeFilter != TYPE_ALL) {
                records = filterCacheByMode(typeFilter, records);
            }
            if (records != null && !records.isEmpty()) {
                for (int i = records.size() - 1; i >= 0; --i) {
                    TrashRecord record = records.get(i);
                    if (TextUtils.isEmpty(record.path)) {
                        records.remove(i);
                    } else {
                        record.path = DesCipher.decrypt(record.path, BOOSTER_KEY);
                    }
                }
            }
            return records;
        } catch (Exception e) {
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs with no bind arguments, so the SQL must not contain placeholders. Rows with an empty
     * path are removed and the rest are decrypted in place.
     */
    List<TrashPackage> queryTrashBySql(String sql, Filter<TrashPackage> filter) {
        if (TextUtils.isEmpty(sql)) {
            return Collections.emptyList();
        }
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            cursor = database.rawQuery(sql, null);
            List<TrashPackage> trashList;
            if (filter == null) {
                trashList = TrashPackage.listFromCursor(cursor, null);
            } else {
                trashList = TrashPackage.listFromCursor(cursor, filter);
            }

            if (trashList != null && !trashList.isEmpty()) {
                for (int i = trashList.size() - 1; i >= 0; --i) {
                    TrashPackage item = trashList.get(i);
                    if (TextUtils.isEmpty(item.path)) {
                        trashList.remove(i);
                    } else {
                        item.path = DesCipher.decrypt(item.path, BOOSTER_KEY);
                    }
                }
            }
            return trashList;

        } catch (Exception e) {
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Expects one language-id placeholder. Empty SQL gives an empty immutable list but a failure
     * gives null, and rows are pruned by empty category rather than empty path.
     */
    public List<TrashItem2> queryItemsBySql(String sql) {
        if (TextUtils.isEmpty(sql)) {
            return Collections.emptyList();
        }
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            int typeFilter = LanguageUtils.getLanguageId(BoostApplication.getInstance());
            cursor = database.rawQuery(sql, new String[]{String.valueOf(typeFilter)});
            List<TrashItem2> items = TrashItem2.listFromCursor(cursor);
            if (typeFilter != TYPE_ALL) {
                items = filterItemsByMode(typeFilter, items);
            }
            if (items != null && !items.isEmpty()) {
                for (int i = items.size() - 1; i >= 0; --i) {
                    TrashItem2 item = items.get(i);
                    if (TextUtils.isEmpty(item.category)) {
                        items.remove(i);
                    }
                }
            }
            return items;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
