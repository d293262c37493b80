package calvizo.core.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

/**
 * Database Utility
 */
public class DbUtil {

    /**
     * Constructor
     */
    protected DbUtil() {}

    /**
     * Bind String Value
     * @param program SQLiteProgram
     * @param index Index
     * @param s String
     */
    public static void bindString(final SQLiteProgram program, final int index, final String s) {
        // Null is bound as SQL NULL because SQLiteProgram.bindString rejects null.
        if (s == null) {
            program.bindNull(index);
        } else {
            program.bindString(index, s);
        }
    }

    /**
     * Bind Long Value
     * @param program SQLiteProgram
     * @param index Index
     * @param l Long
     */
    public static void bindLong(final SQLiteProgram program, final int index, final Number l) {
        if (l == null) {
            program.bindNull(index);
        } else {
            // longValue truncates non-integral numbers, so a Double of 2.9 binds 2.
            program.bindLong(index, l.longValue());
        }
    }

    /**
     * Bind Double Value
     * @param program SQLiteProgram
     * @param index Index
     * @param d Double
     */
    public static void bindDouble(final SQLiteProgram program, final int index, final Number d) {
        if (d == null) {
            program.bindNull(index);
        } else {
            // null binds SQL NULL. Any Number, including Integer or Long, is widened to double.
            program.bindDouble(index, d.doubleValue());
        }
    }

    /**
     * Close SQLiteDatabase quietly.
     * @param db SQLiteDatabase
     */
    public static void closeQuietly(final SQLiteDatabase db) {
        // Only a null argument is skipped. The close call itself is not wrapped, so its exceptions
        // still reach the caller.
        if (db != null) {
            db.close();
        }
    }

    /**
     * Close SQLiteProgram quietly.
     * @param program SQLiteProgram
     */
    public static void closeQuietly(final SQLiteProgram program) {
        if (program != null) {
            program.close();
        }
    }
    
    /**
     * Close Cursor quietly.
     * @param c Cursor
     */
    public static void closeQuietly(final Cursor c) {
        if (c != null) {
            c.close();
        }
    }
}
