/*
 * Maps one row of the trash package table to fields, where packageNames holds one or more names
 * joined by '+'. listFromCursor builds the objects and drops every row the optional filter
 * accepts. The fields without DbColumn are not read from the cursor.
 */
package app.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashPackage {
    @DbColumn(columnName = "a", columnType = ColumnType.IntData)
    public int id;

    @DbColumn(columnName = "c", columnType = ColumnType.StringData)
    public String packageNames;

    @DbColumn(columnName = "d", columnType = ColumnType.StringData)
    public String name;

    @DbColumn(columnName = "e", columnType = ColumnType.StringData)
    public String path;

    @DbColumn(columnName = "f", columnType = ColumnType.StringData)
    public String category;

    @DbColumn(columnName = "h", columnType = ColumnType.IntData)
    public int count;

    @DbColumn(columnName = "i", columnType = ColumnType.LongData)
    public long timestamp;

    /**
     * These four fields are not filled by listFromCursor, so they keep their defaults unless code
     * sets them.
     */
    public int state = 1;
    public long size;
    public String note;
    public int rank;

    public String[] splitPackageNames() {
        // The character class makes '+' a literal separator, so "a+b+c" gives ["a","b","c"] and a
        // string without '+' gives a one-element array.
        return packageNames.split("[+]");
    }

    public static List<TrashPackage> listFromCursor(Cursor cursor, Filter<TrashPackage> filter) {
        // A null or empty cursor returns an immutable empty list.
        if (cursor == null || cursor.getCount() == 0) {
            return Collections.emptyList();
        }

        // Each missing column throws IllegalArgumentException before iteration starts.
        int indexId = cursor.getColumnIndexOrThrow("a");
        int indexPackageNames = cursor.getColumnIndexOrThrow("c");
        int indexName = cursor.getColumnIndexOrThrow("d");
        int indexPath = cursor.getColumnIndexOrThrow("e");
        int indexCategory = cursor.getColumnIndexOrThrow("f");
        int indexCount = cursor.getColumnIndexOrThrow("h");
        int indexTimestamp = cursor.getColumnIndexOrThrow("i");

        List<TrashPackage> result = new ArrayList<TrashPackage>(cursor.getCount());
        while (cursor.moveToNext()) {
            TrashPackage cml = new TrashPackage();
            cml.id = cursor.getInt(indexId);
            cml.packageNames = cursor.getString(indexPackageNames);
            cml.name = cursor.getString(indexName);
            cml.path = cursor.getString(indexPath);
            cml.category = cursor.getString(indexCategory);
            cml.count = cursor.getInt(indexCount);
            cml.timestamp = cursor.getLong(indexTimestamp);
            // Because the filter returns true to exclude a row, a null filter keeps every row.
            if (filter != null && filter.accept(cml)) {
                continue;
            }
            result.add(cml);
        }
        return result;
    }
}
