/*
 * Row model for one trash record. Fields with DbColumn map to columns a through k, and fromCursor
 * turns a query Cursor into a list of records. Fields without the annotation (note, remark,
 * fileSize, version, updateTime, status) are never read from the cursor and keep their defaults.
 */
package app.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 清理记录类型
 */
public class TrashRecord {

    @DbColumn(columnName = "a", columnType = ColumnType.IntData)
    public int type;

    @DbColumn(columnName = "b", columnType = ColumnType.StringData)
    public String packageName;

    public String note;

    public String remark;

    @DbColumn(columnName = "c", columnType = ColumnType.StringData)
    public String path;

    @DbColumn(columnName = "d", columnType = ColumnType.StringData)
    public String title;

    @DbColumn(columnName = "e", columnType = ColumnType.StringData)
    public String description;

    @DbColumn(columnName = "f", columnType = ColumnType.IntData)
    public int level;

    @DbColumn(columnName = "g", columnType = ColumnType.IntData)
    public int count;

    @DbColumn(columnName = "h", columnType = ColumnType.StringData)
    public String label;

    @DbColumn(columnName = "i", columnType = ColumnType.LongData)
    public long lastModified;

    public long fileSize;
    public int version;
    public long updateTime;

    @DbColumn(columnName = "j", columnType = ColumnType.IntData)
    public int category;


    /**
     * Defaults to 1 for records built in code; fromCursor overwrites it with the stored value.
     */
    @DbColumn(columnName = "k", columnType = ColumnType.IntData)
    public int enabled = 1;

    /**
     * fromCursor never sets this field, so every loaded record has status 1.
     */
    public int status = 1;


    /**
     * Returns an immutable empty list for a null or empty cursor. Indexes are resolved once before
     * the loop, and getColumnIndexOrThrow throws IllegalArgumentException if any column a through
     * k is missing. Rows are read with moveToNext from the cursor's current position, so a cursor
     * already advanced skips earlier rows. The cursor is left open for the caller.
     */
    public static List<TrashRecord> fromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return Collections.emptyList();
        }

        int typeIndex = cursor.getColumnIndexOrThrow("a");
        int packageNameIndex = cursor.getColumnIndexOrThrow("b");
        int pathIndex = cursor.getColumnIndexOrThrow("c");
        int titleIndex = cursor.getColumnIndexOrThrow("d");
        int descriptionIndex = cursor.getColumnIndexOrThrow("e");

        int levelIndex = cursor.getColumnIndexOrThrow("f");
        int countIndex = cursor.getColumnIndexOrThrow("g");
        int labelIndex = cursor.getColumnIndexOrThrow("h");
        int lastModifiedIndex = cursor.getColumnIndexOrThrow("i");
        int categoryIndex = cursor.getColumnIndexOrThrow("j");
        int enabledIndex = cursor.getColumnIndexOrThrow("k");

        List<TrashRecord> trashRecords = new ArrayList<TrashRecord>(cursor.getCount());
        while (cursor.moveToNext()) {
            TrashRecord trashRecord = new TrashRecord();
            trashRecord.type = cursor.getInt(typeIndex);
            trashRecord.packageName = cursor.getString(packageNameIndex);
            trashRecord.path = cursor.getString(pathIndex);
            trashRecord.title = cursor.getString(titleIndex);
            trashRecord.description = cursor.getString(descriptionIndex);
            trashRecord.level = cursor.getInt(levelIndex);
            trashRecord.count = cursor.getInt(countIndex);
            trashRecord.label = cursor.getString(labelIndex);
            trashRecord.lastModified = cursor.getLong(lastModifiedIndex);
            trashRecord.category = cursor.getInt(categoryIndex);
            trashRecord.enabled = cursor.getInt(enabledIndex);
            trashRecords.add(trashRecord);
        }

        return trashRecords;
    }
}
