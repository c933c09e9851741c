/*
 * Opens a shared SQLCipher database named HiPlay.db and creates or rebuilds its tables.
 * getDatabase builds the helper on the application context once and caches the writable handle in
 * instance. closeDatabase closes and clears that handle, so the next getDatabase call reopens the
 * file. Both methods are static synchronized, so they cannot interleave.
 */
package app.localdb;

import android.content.Context;

import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class AppDbHelper extends SQLiteOpenHelper {
    public static SQLiteDatabase instance = null;
    /**
     * Raising this value makes the next open run onUpgrade on an existing database.
     */
    private static int DATABASE_VERSION = 4;

    public AppDbHelper(Context context) {
        super(context, "HiPlay.db", null, DATABASE_VERSION);
        // SQLCipher's native libraries are loaded here, before any getWritableDatabase call opens
        // the file.
        SQLiteDatabase.loadLibs(context);
    }

    public synchronized static SQLiteDatabase getDatabase() {
        if (instance == null) {
            instance = new AppDbHelper(TheApp.appContext)
                    .getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserColumn.createTableSql());
        db.execSQL(ConfigColumn.createTableSql());
        db.execSQL(OrderColumn.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TableName.User.name());
        db.execSQL("DROP TABLE IF EXISTS " + TableName.submitOrder.name());
        AppUtils.createTables(db);
    }

    public synchronized static void closeDatabase() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
