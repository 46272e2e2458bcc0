/*
 * Maps one row of the trash item table to fields. Each DbColumn annotation records the short
 * column letter that listFromCursor reads by name. The method builds one object per row and leaves
 * the cursor open.
 */
package app.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashItem2 {
    @DbColumn(columnName = "a", columnType = ColumnType.IntData)
    public int id;

    @DbColumn(columnName = "b", columnType = ColumnType.StringData)
    public String path;

    @DbColumn(columnName = "c", columnType = ColumnType.StringData)
    public String name;

    @DbColumn(columnName = "d", columnType = ColumnType.StringData)
    public String category;

    @DbColumn(columnName = "e", columnType = ColumnType.StringData)
    public String label;

    @DbColumn(columnName = "f", columnType = ColumnType.StringData)
    public String description;

    @DbColumn(columnName = "g", columnType = ColumnType.IntData)
    public int size;

    @DbColumn(columnName = "h", columnType = ColumnType.IntData)
    public int type;

    @DbColumn(columnName = "i", columnType = ColumnType.IntData)
    public int level;

    @DbColumn(columnName = "j", columnType = ColumnType.IntData)
    public int flags;

    /**
     * The state defaults to 1 when an object is built without a cursor.
     */
    @DbColumn(columnName = "k", columnType = ColumnType.IntData)
    public int state = 1;

    /**
     * Every row from the cursor's current position onward is read, and a fresh cursor starts
     * before the first row.
     */
    public static List<TrashItem2> listFromCursor(Cursor cursor) {
        // A null or empty cursor yields the immutable Collections.emptyList, so callers must not
        // add to the result.
        if (cursor == null || cursor.getCount() == 0) {
            return Collections.emptyList();
        }
        // Column indexes are looked up once before the loop; a missing column throws
        // IllegalArgumentException before any row is read.
        int indexId = cursor.getColumnIndexOrThrow("a");
        int indexPath = cursor.getColumnIndexOrThrow("b");
        int indexName = cursor.getColumnIndexOrThrow("c");
        int indexCategory = cursor.getColumnIndexOrThrow("d");
        int indexLabel = cursor.getColumnIndexOrThrow("e");
        int indexDescription = cursor.getColumnIndexOrThrow("f");
        int indexSize = cursor.getColumnIndexOrThrow("g");
        int indexTtype = cursor.getColumnIndexOrThrow("h");

        int indexlevel = cursor.getColumnIndexOrThrow("i");
        int indexFlags = cursor.getColumnIndexOrThrow("j");
        int indexState = cursor.getColumnIndexOrThrow("k");


        // The capacity is set to the row count so the list does not resize while it fills.
        List<TrashItem2> result = new ArrayList<TrashItem2>(cursor.getCount());
        while (cursor.moveToNext()) {
            TrashItem2 cml = new TrashItem2();
            cml.id = cursor.getInt(indexId);
            cml.path = cursor.getString(indexPath);
            cml.name = cursor.getString(indexName);
            cml.category = cursor.getString(indexCategory);
            cml.label = cursor.getString(indexLabel);
            cml.description = cursor.getString(indexDescription);
            // Size is read as an int, which matches its IntData annotation.
            cml.size = cursor.getInt(indexSize);
            cml.type = cursor.getInt(indexTtype);
            cml.level = cursor.getInt(indexlevel);
            cml.flags = cursor.getInt(indexFlags);
            cml.state = cursor.getInt(indexState);
            result.add(cml);
        }
        return result;
    }
}
