/*
 * Opens a SQLite database holding one table that maps a text name to an integer type, one row per
 * name. On a fresh install onCreate builds the table. On an upgrade from version 1 to 2, onUpgrade
 * copies every row into a map, drops and recreates the table through onCreate, then writes the
 * rows back. onUpgrade does nothing for any other version pair.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class AppControlDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "TKDBOpenHelper";

    private static final String DB_NAME = "app_control.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new values, and
     * only the pair 1 to 2 is handled there.
     */
    private static final int DB_VERSION = 2;

    // only for app runnig table
    private static final String CREATE_TABLE_SQL =
            "apprunning (" + "p_name TEXT PRIMARY KEY," + "p_type INTEGER);";

    /**
     * Must match the table name written inside CREATE_TABLE_SQL, which is also "apprunning".
     */
    public static final String TABLE_APPRUNNING = "apprunning";
    // running app column
    public static final String COLUMN_P_NAME = "p_name";
    public static final String COLUMN_P_TYPE = "p_type";

    /**
     * The file is opened, and created or upgraded, lazily on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public AppControlDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATE_TABLE_SQL carries no "CREATE TABLE" prefix, so it is added here; the primary key
        // on p_name allows one row per name.
        db.execSQL("CREATE TABLE " + CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion == 1 && newVersion == 2) {
            Cursor cursor = null;
            try {
                // If the table is missing the query throws, the exception is swallowed and cursor
                // stays null, so the table is rebuilt empty.
                cursor = db.query(AppControlDbHelper.TABLE_APPRUNNING, null, null, null, null, null, null);
            } catch(Exception e) {} // do nothing

            // keep the existing rows across the table rebuild
            Map<String, Integer> tempImp = new HashMap<String, Integer>();
            if(cursor != null) {
                int count = cursor.getCount();
                if(count > 0) {
                    int p_name = cursor.getColumnIndex(AppControlDbHelper.COLUMN_P_NAME);
                    int p_type = cursor.getColumnIndex(AppControlDbHelper.COLUMN_P_TYPE);
                    // A new cursor sits before the first row, so moveToNext visits every row from
                    // the first.
                    while(cursor.moveToNext()) {
                        tempImp.put(cursor.getString(p_name), cursor.getInt(p_type));
                    }
                }
                // Closed before the drop so the cursor does not outlive the table it reads.
                cursor.close();
            }

            db.execSQL("DROP TABLE IF EXISTS " + AppControlDbHelper.TABLE_APPRUNNING);
            // Reusing onCreate keeps the upgraded schema identical to a fresh install.
            onCreate(db);

            for(String key : tempImp.keySet()) {
                ContentValues values = new ContentValues();
                values.put(AppControlDbHelper.COLUMN_P_NAME, key);
                values.put(AppControlDbHelper.COLUMN_P_TYPE, tempImp.get(key));
                // replace inserts, or overwrites a row with the same p_name; old rows ("a",1) and
                // ("b",2) come back as the same two rows.
                db.replace(AppControlDbHelper.TABLE_APPRUNNING, null, values);
            }
        }
    }

}
