/*
 * Static helpers shared across the app. They classify the active connection into a NetworkType
 * ordinal, look up availability and the app version, vibrate, and scale controller input into
 * speed by car model. Others load images, snapshot views, format timestamps, check login state,
 * parse integers and generate ids. The system-service lookups read TheApp.appContext, so it must
 * be set before they are called.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.qx.R;

import app.control.ServerConfig;
import app.localdb.dao.ConfigDao;
import app.http.AppRequestManager;
import app.util.AppConstants.NetworkType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class NetUtils {

    /**
     * Returns wifi's ordinal for Wi-Fi, net4G for an LTE-class subtype, net5G for NR, and other
     * (0) when there is no connectivity service or active network. Every other mobile subtype
     * leaves networkType at NETWORK_TYPE_UNKNOWN, which is 0, so it also reports other.
     */
    public static int getNetworkType() {
        int netType = NetworkType.other.ordinal();
        ConnectivityManager connMgr = (ConnectivityManager) TheApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) return netType;
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) return netType;
        // Wi-Fi is decided before the mobile subtype is read, giving wifi's ordinal 3.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return netType = NetworkType.wifi.ordinal();
        }
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        int subtype = networkInfo.getSubtype();
        int netClass = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                netClass = 1;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                netClass = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netClass = 4;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case 19:
                netClass = 6;
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                netClass = 8;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
            default:
                netClass = -1;
                break;

        }

        // For example, HSPA gets class 2, matches neither case here and yields 0 (other), while
        // LTE gets class 6 and yields net4G's ordinal 1.
        switch (netClass) {
            case 6://LTE
                networkType = NetworkType.net4G.ordinal();
                break;
            case 8: //NR
                networkType = NetworkType.net5G.ordinal();
                break;
        }

        if (networkType == -1) {
            /*
             * getNetworkType () 这个API返回的手机当前接入点的网络类型 2G/3G/4G这精细的网络类型
             * TelephonyManager.NETWORK_TYPE_UNKNOWN 0
             * */
            netType = ((TelephonyManager) TheApp.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
        } else {
            netType = networkType;
        }

        return netType;
    }

    /**
     * @Title: isNetworkAvailable
     * @Description: 网络是否可用
     * @return: boolean
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) TheApp.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no connectivity service or no active network; otherwise the active
        // network's own availability flag decides.
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName() {
        // Stays empty if the package manager cannot find this app's own package.
        String verName = "";
        try {
            verName =
                    TheApp.appContext.getPackageManager().getPackageInfo(
                            TheApp.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 震动提示
     */
    public static void vibrate(int time) {
        // vibrate
        Vibrator vibratorService = (Vibrator) TheApp.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibratorService == null) return;
        long[] pattern = new long[]{};
        // On O and later a positive time becomes a one-shot effect at default amplitude. On older
        // releases a positive time vibrates for that many milliseconds, and zero or less passes
        // the empty pattern with repeat index -1, meaning no repeat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect;
            if (time > 0) vibrationEffect = VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE);
            else return; // nothing to vibrate: O and later refuse an empty waveform
            vibratorService.vibrate(vibrationEffect);
        } else {
            if (time > 0) vibratorService.vibrate(time);
            else vibratorService.vibrate(pattern, -1);
        }
    }

    /**
     * Returns a non-negative whole speed, or 0 when not moving forward. Model 2 scales throttle by
     * 40, and models other than 1 and 2 scale it by 30; for example, model 0 at throttle -0.5
     * gives -15, which Math.abs turns into 15. Model 1 scales yAxis by a per-level rate from
     * ServerConfig.
     */
    public static int computeSpeed(int carModel, boolean forward, float throttle, int speedLevel, float yAxis) {
        float speed;
        if (forward) {
            if (carModel == 2) {
                speed = throttle * 40.0f;
            } else if (carModel == 1) {
                int[] rates = ServerConfig.speedValueParamsMtsT3;
                int len;
                // A speedLevel at or past the end of the rate table falls back to the last rate;
                // for example, level 7 with five rates uses rates[4].
                float rate = (len = rates.length) > speedLevel ? rates[speedLevel] : rates[len - 1];
                speed = yAxis * rate;
            } else {
                speed = throttle * 30.0f;
            }
        } else speed = 0;
        return Math.abs(Math.round(speed));
    }

    /**
     * 获取比例
     */
    public static float getRatio(int carModel) {
        // These are the same factors computeSpeed applies to throttle: 40 for model 2 and 30 for
        // any other model, including model 1, whose speed comes from the rate table instead.
        float ratio;
        if (carModel == 2) ratio = 40.0f;
        else ratio = 30.0f;
        return ratio;
    }

    public static void loadHeadImage(ImageView iv, String url, Activity activity) {
        // The same fallback image is shown while loading and when loading fails, so a missing or
        // broken url still shows something.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.head_portrait_boy)
                .error(R.drawable.head_portrait_boy);
        ((AppRequestManager) Glide.with(activity)).createRequest()
                .load(url).apply(options)
                .into(iv);
    }

    public static String getRoleLabel(int role) {
        if (role == 0) return "";
        return "";
    }

    public static String getWinnerLabel(int winner) {
        if (winner == 1) return "";
        return "";
    }

    public static String getCampLabel(int camp) {
        if (camp == 0) return "";
        return "";
    }

    public static String getStatusLabel(int status) {
        if (status == 1) return "";
        if (status == 2) return "";
        if (status == 3) return "";
        return "";
    }

    public static boolean matchesPattern(String str) {
        boolean flag = true;
        if (str == null || str.isEmpty()) flag = false;
        else {
            flag = str.matches("");
        }
        return flag;
    }

    public static boolean isSmallType(int carModel) {
        boolean flag = false;
        if (carModel == 2 || carModel == 3) flag = true;
        return flag;
    }

    public static boolean isMidType(int racingType) {
        boolean flag = false;
        if (racingType == 1 || racingType == 2) flag = true;
        return flag;
    }

    /**
     * 下一步不能超出界限
     *
     * @param index 开始位置
     * @param to    结束位置
     */
    public static boolean isNextWithin(int index, int to) {
        // True while index + 1 does not pass to: index 4 with to 5 gives true, and index 5 with to
        // 5 gives false. At Integer.MAX_VALUE the addition wraps negative and the result is true.
        return (index + 1) <= to;
    }

    public static Bitmap captureLayout(RelativeLayout v) {
        // RGB_565 has no alpha channel, so the white fill shows wherever the layout draws nothing;
        // a layout of zero size makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);
        v.draw(c);
        return bitmap;
    }

    public static Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);
        v.draw(c);
        return bitmap;
    }

    /**
     * Shared by every formatTimestamp call; output uses the device's default time zone.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String formatTimestamp(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        // time must be epoch milliseconds as decimal text; anything else makes Long.parseLong
        // throw NumberFormatException out of this method.
        Date date = new Date(Long.parseLong(time));
        return DATE_FORMAT.format(date);
    }

    public static boolean isLoggedIn() {
        boolean result = false;
        // Logged in only when ConfigDao reports a valid login and getUeId is non-empty.
        if (ConfigDao.isLoginValid() && !TextUtils.isEmpty(ConfigDao.getUeId())) result = true;
        return result;
    }

    public static boolean isWxInstalled() {
        return TheApp.wxApi.isWXAppInstalled();
    }

    /**
     * 把字符串转换成整型，转换失败返回默认值
     *
     * @param str 字符串
     */
    public static int parseIntOrDefault(String str) {
        // -1 is returned for text that is not an int, including null and out-of-range values, so
        // "42" gives 42 while "4.2" and a real "-1" both give -1.
        int ret = -1;
        try {
            ret = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String generateUuid() {
        String uuidBase = UUID.randomUUID().toString().replaceAll("-", "");
        // Without its four hyphens a random UUID is 32 hex characters, under the 40 limit, so it
        // is returned whole.
        return uuidBase.length() > 40 ? uuidBase.substring(0, 39) : uuidBase;
    }


    public static int carModel;

    /** Remembers the model of the car being driven (ControlUI.startControl). */
    public static void initCarModel(int model) {
        carModel = model;
    }
}
