/*
 * Keeps app settings in a single Config row: a login time, an encoded device id and encoded extra
 * data. Readers take the first row from AppUtils.query, read columns by enum ordinal, and return a
 * default when the table is empty. Writers put one column into ContentValues and pass it to
 * saveConfig. saveConfig inserts the row the first time and updates it after that.
 */
package app.localdb.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import c.b.k.AppUtils;

import app.localdb.ConfigColumn;
import app.localdb.TableName;
import app.util.NetUtils;
import app.util.SecureCodec;

public class ConfigDao {

    public static boolean isLoginValid() {
        Cursor cursor = AppUtils.query(TableName.Config.name(), null, null, null, null);
        long loginTime = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Ordinal indexing works only while the table's columns follow ConfigColumn's
                // declaration order, as createTableSql creates them.
                loginTime = cursor.getLong(ConfigColumn.loginTime.ordinal());
            }
            cursor.close();
        }
        if (loginTime <= 0) {
            return false;
        }
        // A positive time counts as valid within 27 days either side of now, since the gap is
        // taken with abs. 27*24*3600*1000 = 2,332,800,000 ms, which is above the int maximum, so
        // the L suffix keeps the product long.
        return Math.abs(System.currentTimeMillis() - loginTime) < 27L * 24 * 3600 * 1000;
    }

    /**
     * Decodes extraData1, which saveExtraData stores encoded. Returns "" when there is no row.
     */
    public static String  getExtraData() {
        Cursor cursor = AppUtils.query(TableName.Config.name(), null, null, null, null);
        String data = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String cipher = cursor.getString(ConfigColumn.extraData1.ordinal());
                data = SecureCodec.decode(cipher);
            }
            cursor.close();
        }
        return data;
    }
    public static  String  getUeId() {
        Cursor cursor = AppUtils.query(TableName.Config.name(), null, null, null, null);
        String ueId = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String cipher = cursor.getString(ConfigColumn.ueID.ordinal());
                ueId =   SecureCodec.decode(cipher);
            }
            cursor.close();
        }
        return ueId;
    }

    /**
     * A new id is generated and stored only when the current one decodes to empty, so repeated
     * calls keep the first id.
     */
    public static void ensureUeId() {
        String ue = getUeId();
        if (!TextUtils.isEmpty(ue)) {
            return;
        }
        String uuid = NetUtils.generateUuid();
        ContentValues cv = new ContentValues();
        cv.put(ConfigColumn.ueID.name(), SecureCodec.encode(uuid));
        saveConfig(cv);
    }

    public static void saveExtraData(String value) {
        ContentValues cv = new ContentValues();
        cv.put(ConfigColumn.extraData1.name(), SecureCodec.encode(value));
        saveConfig(cv);
    }

    public static void saveLoginTime(long time) {
        ContentValues cv = new ContentValues();
        cv.put(ConfigColumn.loginTime.name(), time);
        saveConfig(cv);
    }


    /**
     * Synchronized, so two callers of this method cannot both count zero rows and each insert a
     * row.
     */
    public synchronized static void saveConfig(ContentValues cv) {
        Cursor cursor = AppUtils.query(TableName.Config.name(), null, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        // Update the existing config row, or insert one if the table is empty.
        if (count > 0) {
            // A null where clause targets every row, and only the columns present in cv change.
            AppUtils.update(TableName.Config.name(), cv, null, null);
        } else {
            AppUtils.insert(TableName.Config.name(), cv);
        }
    }
}
