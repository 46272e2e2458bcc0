/*
 * Maps one row of the trash rule table to an id, a name, a path and a type. The DbColumn letters
 * match the names that listFromCursor looks up.
 */
package app.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashRule {
    @DbColumn(columnName = "a", columnType = ColumnType.IntData)
    public int id;

    @DbColumn(columnName = "b", columnType = ColumnType.StringData)
    public String name;

    @DbColumn(columnName = "c", columnType = ColumnType.StringData)
    public String path;

    @DbColumn(columnName = "d", columnType = ColumnType.IntData)
    public int type;

    /**
     * Reads each row from the cursor's current position and leaves the cursor open for the caller.
     */
    public static List<TrashRule> listFromCursor(Cursor cursor) {
        // A null or empty cursor yields an immutable empty list instead of null.
        if (cursor == null || cursor.getCount() == 0) {
            return Collections.emptyList();
        }
        // A missing column throws IllegalArgumentException before any row is read.
        int indexId = cursor.getColumnIndexOrThrow("a");
        int indexName = cursor.getColumnIndexOrThrow("b");
        int indexPath = cursor.getColumnIndexOrThrow("c");
        int indexType = cursor.getColumnIndexOrThrow("d");

        List<TrashRule> result = new ArrayList<TrashRule>(cursor.getCount());
        while (cursor.moveToNext()) {
            TrashRule cml = new TrashRule();
            cml.id = cursor.getInt(indexId);
            cml.name = cursor.getString(indexName);
            cml.path = cursor.getString(indexPath);
            cml.type = cursor.getInt(indexType);
            result.add(cml);
        }
        return result;
    }
}
