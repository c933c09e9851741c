package c.b.k;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.bean.response.UserAccountResBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import net.sqlcipher.database.SQLiteDatabase;

import app.http.AppRequestManager;
import app.http.RequestResult;
import app.localdb.AppDbHelper;
import app.localdb.OrderColumn;
import app.localdb.TableName;
import app.localdb.UserColumn;
import app.login.ResponseHandler;
import app.util.ApiEndpoints;
import app.util.SecureCodec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own static helpers: request status codes, preferences ("eggamer"), the local
 * database, WeChat sharing and the response handler, dates, dp and image loading.
 */
public class AppUtils {

    /** Status codes: 0 is success; the server's token failures make the caller log in again. */
    public static final int SUCCESS = 0;
    public static final int TOKEN_INVALID = 3001;
    public static final int TOKEN_KICKED = 3002;

    /** The handler that the WeChat entry activity hands each BaseResp to; null when none waits. */
    public static volatile ResponseHandler responseHandler;

    // ---- request status ----

    /** Transport OK: the server answered 2xx with a body. */
    public static boolean isRequestOk(RequestResult result) {
        return result != null && result.retSuccess && !TextUtils.isEmpty(result.resultStr);
    }

    /** The status text of a reply as a code; -9998 when it is missing or not a number. */
    public static int parseStatus(String status) {
        if (TextUtils.isEmpty(status)) return -9998;
        try {
            return Integer.parseInt(status.trim());
        } catch (NumberFormatException e) {
            return -9998;
        }
    }

    /** Success. */
    public static boolean isSuccess(int code) {
        return code == SUCCESS;
    }

    /** False when the code says the token or login was rejected, so the caller must log in again. */
    public static boolean isLoginValid(int code) {
        return code != TOKEN_INVALID && code != TOKEN_KICKED;
    }

    /** The error text of a code; "" on success. */
    public static String errorText(int code) {
        return errorText(code, "");
    }

    /** "" on success, else the code's text followed by tail. */
    public static String errorText(int code, String tail) {
        if (isSuccess(code)) return "";
        String text;
        switch (code) {
            case -9999: text = "网络连接失败！"; break;
            case -9998: text = "数据解析失败！"; break;
            case -9993: text = "微信授权失败！"; break;
            case -9991: text = "没有登录信息，请重新登录！"; break;
            case TOKEN_INVALID: text = "登录已失效，请重新登录！"; break;
            case TOKEN_KICKED: text = "账号已在其他设备登录，请重新登录！"; break;
            case 4001: text = "车辆已被占用，请刷新后重试！"; break;
            case 4002: text = "车辆已离线，请刷新后重试！"; break;
            case 5001: text = "对不起，此用户用户名已经被占用！"; break;
            case 5002: text = "用户名或密码错误！"; break;
            case 5010: text = "您的余额不足，继续体验请进行充值！"; break;
            default: text = "发生未知错误！"; break;
        }
        return tail == null ? text : text + tail;
    }

    // ---- screen ----

    /** dp to px. */
    public static int dpToPx(float dp) {
        return (int) (dp * TheApp.appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The app's Glide request manager for activity. */
    public static AppRequestManager requestManager(Activity activity) {
        return (AppRequestManager) Glide.with(activity);
    }

    // ---- preferences ----

    private static SharedPreferences prefs() {
        return TheApp.appContext.getSharedPreferences("eggamer", Context.MODE_PRIVATE);
    }

    public static void putPref(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putPref(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getPref(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static int getPref(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    // ---- local database ----

    /** All rows of table (or those selected); null when the query fails. */
    public static Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        try {
            return AppDbHelper.getDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Inserts one row; its id, or -1. */
    public static long insert(String table, ContentValues values) {
        try {
            return AppDbHelper.getDatabase().insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Updates the rows matching whereClause (all when null); how many changed, or -1. */
    public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return AppDbHelper.getDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Recreates the tables onUpgrade dropped: User and submitOrder. */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL(UserColumn.createTableSql());
        db.execSQL(OrderColumn.createTableSql());
    }

    /** The stored user's nickname and ID; empty when no user is stored. */
    public static UserAccountResBean storedAccount() {
        UserAccountResBean account = new UserAccountResBean();
        Cursor cursor = query(TableName.User.name(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                account.setNickName(cursor.getString(UserColumn.nickName.ordinal()));
                account.setUserID(SecureCodec.decode(cursor.getString(UserColumn.userID.ordinal())));
            }
            cursor.close();
        }
        return account;
    }

    /** The stored user's login type; NONE when no user is stored. */
    public static ApiEndpoints.LoginType storedLoginType() {
        ApiEndpoints.LoginType loginType = ApiEndpoints.LoginType.NONE;
        Cursor cursor = query(TableName.User.name(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int ordinal = cursor.getInt(UserColumn.loginType.ordinal());
                if (ordinal >= 0 && ordinal < ApiEndpoints.LoginType.values().length) {
                    loginType = ApiEndpoints.LoginType.values()[ordinal];
                }
            }
            cursor.close();
        }
        return loginType;
    }

    // ---- WeChat ----

    /** Sets (or with null clears) the handler waiting for the next WeChat response. */
    public static void setResponseHandler(ResponseHandler handler) {
        responseHandler = handler;
    }

    /** Shares bitmap to WeChat: scene 0 a chat, 1 Moments. */
    public static void shareImageToWeChat(Bitmap bitmap, int scene) {
        if (bitmap == null || TheApp.wxApi == null || bitmap.getWidth() <= 0) return;
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        int thumbHeight = Math.max(1, 150 * bitmap.getHeight() / bitmap.getWidth());
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, thumbHeight, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        TheApp.wxApi.sendReq(req);
    }
}
