/*
 * Stores rider names in tb_rider. cv() writes only the description and SQLite assigns _id through
 * AUTOINCREMENT. cursor() reads back just the name string, without the id.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import java.text.MessageFormat;

interface RiderTable extends BaseColumns {
    String TABLE_NAME = "tb_rider";
    String CL_DESCRIZIONE = "descrizione";

    String[] COLUMNS = {_ID, CL_DESCRIZIONE};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE
        );
    }

    /**
     * No _id is put, so each insert with these values gets the next AUTOINCREMENT id.
     */
    static ContentValues cv(@NonNull String rider){
        ContentValues cv = new ContentValues();
        cv.put(CL_DESCRIZIONE, rider);
        return cv;
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    static String cursor(Cursor cursor){
        return cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE));
    }
}
