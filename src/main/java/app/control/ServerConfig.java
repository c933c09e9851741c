/*
 * Static settings for server ports, MTU, feature flags and speed and steering tables, starting
 * from built-in defaults and overwritten by parseConfig. parseConfig takes the JSON from
 * ConfigFetcher or, when given null, the copy cached in ConfigDao, and stores any fresh JSON first
 * so a later null call can replay it. It reads the object named by cnf_spec_select and applies
 * each recognised key in turn; one JSONException from a required key ends the method, so fields
 * applied before it keep their new values and the rest keep their old ones.
 */
package app.control;

import android.text.TextUtils;

import app.localdb.dao.ConfigDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

import com.garvirex.epgamer.bean.SpeedConfigBean;
import com.garvirex.epgamer.bean.SteerConfigBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {
    /**
     * Stays 500 unless the config gives a value in [500, 1500).
     */
    public static int mtu = 500;
    public static String cmServerIp = ApiEndpoints.serverHost;
    /**
     * Each port replaces its default only with a positive value from the matching config key.
     */
    public static int cmServerPort = 8889;
    public static String reportServerIp = ApiEndpoints.serverHost;
    public static int reportServerPort = 20001;
    public static String videoServerIp = ApiEndpoints.serverHost;
    public static int videoServerPort = 8891;
    public static boolean audioEnabled = false;

    /**
     * Replaced by the first integer of speed_params.
     */
    public static int speedMode = 2;
    public static float lowSpeedMax = 0.38f;
    public static float midSpeedMax = 0.55f;
    public static float highSpeedMax = 0.88f;
    public static float arrmaLowSpeedMax = 0.2f;
    public static float arrmaMidSpeedMax = 0.2f;
    public static float arrmaHighSpeedMax = 0.2f;

    /**
     * Array initializers copy the float values at class init, so this array and the three maxima
     * are separate; parseConfig keeps them in step by assigning both.
     */
    public static float[] speedParams = {lowSpeedMax, midSpeedMax, highSpeedMax};
    /**
     * Seven default entries; a config replacement has one entry fewer than its comma-separated
     * field count.
     */
    public static float[] speedParamsMtsT3 = {0.35f, 0.40f, 0.45f, 0.50f, 0.55f, 0.60f, 0.65f};
    public static float[] speedParamsArrmaSenton = {arrmaLowSpeedMax, arrmaMidSpeedMax, arrmaHighSpeedMax};
    public static String videoBcdServerIp = ApiEndpoints.serverHost;
    public static int videoBcdServerPort = 8888;
    /**
     * Taken from the third colon field of video_BCD_server.
     */
    public static int videoBcdPairId = 1;
    public static String videoBcbServerIp = ApiEndpoints.serverHost;
    public static int videoBcbServerPort = 8887;
    public static boolean shareLookEnabled = false;
    public static boolean overLookEnabled = true;

    /**
     * Has no body, so the calls from ConfigFetcher and ShutdownTask change no state.
     */
    public static void init(){

    }

    public static void parseConfig(JSONObject result) {
        String cnf_tag = "Config() ";
        JSONObject configItem = null;

        try {
            String cnf_spec_select;
            // With null input the ConfigDao cache is used; an empty cache returns quietly, and a
            // cache that fails to parse logs and returns at the null check below.
            if (null == result) {
                cnf_spec_select = ConfigDao.getExtraData();
                if (TextUtils.isEmpty(cnf_spec_select)) {
                    return;
                }
                try {
                    configItem = new JSONObject(cnf_spec_select);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Fresh config is stored before it is applied, so even one that throws later is
                // what the next null call replays.
                ConfigDao.saveExtraData(result.toString());
                configItem = result;
            }

            if (null == configItem) {
                return;
            }
            // getString and getJSONObject throw when the selector or its object is missing, which
            // ends parsing with nothing changed.
            cnf_spec_select = configItem.getString("cnf_spec_select");
            JSONObject item = configItem.getJSONObject(cnf_spec_select);
            String itemInfo = cnf_tag + "item=" + item.toString();

            // MTU 值预处理
            int mtuValue = item.getInt("MTU");
            // For example 1400 is taken, while 1500 or 499 leave the current value.
            if (mtuValue < 1500 && mtuValue >= 500) {
                mtu = mtuValue;
            }

            // MTU and these three flags are required keys; a missing one throws and skips
            // everything after it. Each flag is true only for the value 1.
            audioEnabled = item.getInt("audio_enabled") == 1;

            overLookEnabled = item.getInt("overLook_enabled") == 1;

            shareLookEnabled = item.getInt("shareLook_enabled") == 1;

            // Format is a mode followed by values: "2,0.3,0.5,0.8" gives speedMode 2 and
            // speedParams {0.3, 0.5, 0.8}, and a value that is not a float becomes 0.2. A
            // non-integer mode throws NumberFormatException, which the JSONException catch does
            // not handle, so it leaves parseConfig.
            if (item.has("speed_params")) {
                String speedParamsStr = item.getString("speed_params");
                String[] parts = speedParamsStr.split(",");
                speedMode = Integer.parseInt(parts[0]);
                speedParams = new float[parts.length - 1];
                for (int i = 0; i < parts.length; i++) {
                    if (i > 0) {
                        String part = parts[i];
                        try {
                            float speed = Float.parseFloat(part);
                            speedParams[i - 1] = speed;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            speedParams[i - 1] = 0.2f;
                        }
                    }
                }
                // Missing entries keep the previous maxima: "2,0.4" sets only lowSpeedMax, and "2"
                // alone gives an empty array and changes none.
                lowSpeedMax = speedParams.length > 0 ? speedParams[0] : lowSpeedMax;
                midSpeedMax = speedParams.length > 1 ? speedParams[1] : midSpeedMax;
                highSpeedMax = speedParams.length > 2 ? speedParams[2] : highSpeedMax;
            }

            if (item.has("speed_params_MTS_T3")) {
                String speedParamsStr = item.getString("speed_params_MTS_T3");
                String[] parts = speedParamsStr.split(",");
                // The leading integer is parsed but not stored; a non-integer still throws
                // NumberFormatException out of parseConfig.
                Integer.parseInt(parts[0]);
                speedParamsMtsT3 = new float[parts.length - 1];
                for (int i = 0; i < parts.length; i++) {
                    if (i > 0) {
                        String part = parts[i];
                        try {
                            float speed = Float.parseFloat(part);
                            speedParamsMtsT3[i - 1] = speed;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            speedParamsMtsT3[i - 1] = 0.2f;
                        }
                    }
                }
                // 仅解析，不保存
                Float.parseFloat(parts[1]);
                Float.parseFloat(parts[2]);
                Float.parseFloat(parts[3]);

            }
            if (item.has("speed_params_ARRMA_SENTON")) {
                String speedParamsStr = item.getString("speed_params_ARRMA_SENTON");
                String[] parts = speedParamsStr.split(",");
                Integer.parseInt(parts[0]);
                speedParamsArrmaSenton = new float[parts.length - 1];
                for (int i = 0; i < parts.length; i++) {
                    if (i > 0) {
                        String part = parts[i];
                        try {
                            float speed = Float.parseFloat(part);
                            speedParamsArrmaSenton[i - 1] = speed;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            speedParamsArrmaSenton[i - 1] = 0.2f;
                        }
                    }
                }
                // As with speed_params, a bad value becomes 0.2 and the three maxima follow the
                // first three entries, keeping old values when the table is shorter.
                arrmaLowSpeedMax = speedParamsArrmaSenton.length > 0 ? speedParamsArrmaSenton[0] : arrmaLowSpeedMax;
                arrmaMidSpeedMax = speedParamsArrmaSenton.length > 1 ? speedParamsArrmaSenton[1] : arrmaMidSpeedMax;
                arrmaHighSpeedMax = speedParamsArrmaSenton.length > 2 ? speedParamsArrmaSenton[2] : arrmaHighSpeedMax;
            }

            if (item.has("shareLook_link_pk")) {
                String shareLookLinkPk = item.getString("shareLook_link_pk");
                Integer shareLookLinkPkMinTime = Integer.parseInt(shareLookLinkPk.split(",")[0]);
                Integer shareLookLinkPkLastTime = Integer.parseInt(shareLookLinkPk.split(",")[1]);
                Integer shareLookLinkPkDelayTime = Integer.parseInt(shareLookLinkPk.split(",")[2]);
            }
            if (item.has("shareLook_link_speed")) {
                String shareLookLinkSpeed = item.getString("shareLook_link_speed");
                Integer shareLookLinkSpeedMax = Integer.parseInt(shareLookLinkSpeed.split(",")[0]);
                Integer shareLookLinkSpeedStep = Integer.parseInt(shareLookLinkSpeed.split(",")[1]);
            }
            if (item.has("shareLook_link_free")) {
                String shareLookLinkFree = item.getString("shareLook_link_free");
                Integer shareLookLinkSpeedMin = Integer.parseInt(shareLookLinkFree.split(",")[0]);
            }

            // Format is host:port; only a positive port is applied, so "h:20002" sets
            // reportServerPort to 20002, while a missing port field throws.
            if (item.has("report_server")) {
                String reportServer = item.getString("report_server");
                // 解析IP和端口
                String ip = reportServer.split(":")[0].trim();
                if (!TextUtils.isEmpty(ip)) {
                    // 配置中的IP不使用，保留默认IP
                }
                int port = Integer.parseInt(reportServer.split(":")[1]);
                if (port > 0) {
                    reportServerPort = port;
                }
            }
            // Same host:port handling as report_server.
            if (item.has("cm_server")) {
                String cmServer = item.getString("cm_server");
                // 解析IP和端口
                String ip = cmServer.split(":")[0].trim();
                if (!TextUtils.isEmpty(ip)) {
                    // 配置中的IP不使用，保留默认IP
                }
                int port = Integer.parseInt(cmServer.split(":")[1]);
                if (port > 0) {
                    cmServerPort = port;
                }
            }
            // Same host:port handling as report_server.
            if (item.has("video_server")) {
                String videoServer = item.getString("video_server");
                // 解析IP和端口
                String ip = videoServer.split(":")[0].trim();
                if (!TextUtils.isEmpty(ip)) {
                    // 配置中的IP不使用，保留默认IP
                }
                int port = Integer.parseInt(videoServer.split(":")[1]);
                if (port > 0) {
                    videoServerPort = port;
                }
            }

            // Takes host:port:pairId; the pair id is stored even when the port is not positive,
            // and a missing third field throws after the port is applied.
            if (item.has("video_BCD_server")) {
                String videoBcdServer = item.getString("video_BCD_server");
                // 解析IP和端口
                String ip = videoBcdServer.split(":")[0].trim();
                if (!TextUtils.isEmpty(ip)) {
                    // 配置中的IP不使用，保留默认IP
                }
                int port = Integer.parseInt(videoBcdServer.split(":")[1]);
                if (port > 0) {
                    videoBcdServerPort = port;
                }
                videoBcdPairId = Integer.parseInt(videoBcdServer.split(":")[2]);
            }

            // Same host:port handling; no pair id is read.
            if (item.has("video_BCB_server")) {
                String videoBcbServer = item.getString("video_BCB_server");
                // 解析IP和端口
                String ip = videoBcbServer.split(":")[0].trim();
                if (!TextUtils.isEmpty(ip)) {
                    // 配置中的IP不使用，保留默认IP
                }
                int port = Integer.parseInt(videoBcbServer.split(":")[1]);
                if (port > 0) {
                    videoBcbServerPort = port;
                }
            }

            // Each value after the leading integer must be an int; a bad first value becomes 45
            // and each later bad one is 15 above its predecessor, so "0,x,y" gives {45, 60} and
            // "0,50,x" gives {50, 65}.
            if (item.has("speed_value_params_MTS_T3")) {
                String speedParamsStr = item.getString("speed_value_params_MTS_T3");
                String[] parts = speedParamsStr.split(",");
                Integer.parseInt(parts[0]);
                speedValueParamsMtsT3 = new int[parts.length - 1];
                for (int i = 0; i < parts.length; i++) {
                    if (i > 0) {
                        String part = parts[i];
                        try {
                            int speed = Integer.parseInt(part);
                            speedValueParamsMtsT3[i - 1] = speed;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            if (i == 1) {
                                speedValueParamsMtsT3[i - 1] = 45;
                            } else {
                                speedValueParamsMtsT3[i - 1] = speedValueParamsMtsT3[i - 2] + 15;
                            }
                        }
                    }
                }

            }

            if (item.has("speed_params_MTS_T3_1")) {
                // The anonymous TypeToken subclass keeps the ArrayList<SpeedConfigBean> generic
                // type for Gson. Each bean's comma-separated speed string becomes a float array,
                // with a bad entry set to 0.4; beans with an empty string are left without
                // setSpeedValues being called.
                speedConfigBeans = JsonUtils.fromJson(item.getString("speed_params_MTS_T3_1"), new TypeToken<ArrayList<SpeedConfigBean>>() {
                }.getType());
                String tag = "setConfigParams: ";
                String sizeInfo = tag + "speedConfigBeans size=" + speedConfigBeans.size();
                for (SpeedConfigBean speedConfigBean : speedConfigBeans) {
                    String speedList= speedConfigBean.getSpeed();
                    if (!TextUtils.isEmpty(speedList)) {
                        String[] speedArray = speedList.split(",");
                        float[] speedValues = new float[speedArray.length];
                        for (int j = 0; j < speedArray.length; j++) {
                            String speed = speedArray[j];
                            try {
                                float speedValue = Float.parseFloat(speed);
                                speedValues[j] = speedValue;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                speedValues[j] = 0.4f;
                            }
                        }
                        speedConfigBean.setSpeedValues(speedValues);
                    }

                }
            }

            if(item.has("steer_params_MTS_T3")) {
                // Same as the speed list, with bad steer entries becoming 1.0.
                steerConfigBeans = JsonUtils.fromJson(item.getString("steer_params_MTS_T3"), new TypeToken<ArrayList<SteerConfigBean>>() {
                }.getType());
                String tag = "setConfigParams: ";
                String sizeInfo = tag + "steerConfigBeans size=" + steerConfigBeans.size();
                for (SteerConfigBean steerConfigBean : steerConfigBeans) {
                    String steerList= steerConfigBean.getSteer();
                    if (!TextUtils.isEmpty(steerList)) {
                        String[] steerArray = steerList.split(",");
                        float[] steerValues = new float[steerArray.length];
                        for (int j = 0; j < steerArray.length; j++) {
                            String steer = steerArray[j];
                            try {
                                float steerValue = Float.parseFloat(steer);
                                steerValues[j] = steerValue;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                steerValues[j] = 1.0f;
                            }
                        }
                        steerConfigBean.setSteerValues(steerValues);
                    }
                }
            }

            if (item.has("steer_params_MTS_T3_enabled")) {
                int steerParamsEnabled  = item.getInt("steer_params_MTS_T3_enabled");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both lists stay null until a config with speed_params_MTS_T3_1 or steer_params_MTS_T3
     * respectively is parsed.
     */
    public static ArrayList<SpeedConfigBean> speedConfigBeans;
    public static ArrayList<SteerConfigBean> steerConfigBeans;
    /**
     * Default table of seven ints, replaced by speed_value_params_MTS_T3.
     */
    public static int[] speedValueParamsMtsT3 = {45, 55, 65, 85, 95, 105, 120};

    public static String getCmServerIp() {
        return cmServerIp;
    }
}
