package app.util;

/**
 * API端点配置
 * 管理服务器地址和API路径
 */
public class ApiEndpoints {
    
    /**
     * Three login kinds; no method in this class reads them.
     */
    public enum LoginType {
        NONE,
        Official_Login,
        WeiXin_Login,
    }

    // 基础配置
    public static String serverHost = "203.0.113.10";
    
    public static String baseUrl = "https://" + serverHost + ":30001";

    // API路径
    private static final String LOGIN_TOURIST_URL = "/user/login";
    private static final String LOGIN_WECHAT_URL = "/user/wxlogin";
    private static final String LOGIN_WECHAT_WITH_TOKEN = "/user/wxlogin2";

    /**
     * These constants are private, so code outside this class reaches paths only through
     * getCarListUrl, getSceneInfoUrl and getGameScenesUrl.
     */
    private static final String REGISTER_URL = "/user/reg";
    private static final String CAR_LIST_URL = "/user/getCarList";
    private static final String ACCOUNT_DATA_URL = "/user/getAccountData";
    private static final String CHANNEL_LOCK_URL = "/user/lockChannel";

    private static final String ORDER_SUBMIT_URL = "/pay/submitOrder";
    private static final String ORDER_QUERY_URL = "/pay/queryOrder";
    private static final String ORDER_GET_PLAN_URL = "/user/getPlanList";
    private static final String ORDER_LIST_URL = "/user/getPayRecords";
    private static final String ORDER_COUST_URL = "/user/getCostRecords";
    private static final String ODRE_GET_ONLINE_USERS_URL = "/user/getOnlineUsers";
    private static final String ODRE_FEEDBACK_URL = "/user/submitUserFeedback";
    private static final String GET_SYS_APP_NOTICE_URL = "/user/getSysAppNotice";

    private static final String GET_GAME_SCENES_URL = "/gameScene/getGameScenes";
    private static final String GET_SCENE_INFO_URL = "/gameScene/getSceneInfo";
    private static final String ENTER_GAME_SCENES_URL = "/gameScene/enterScene";
    private static final String QUIT_GAME_SCENES_URL = "/gameScene/quitScene";
    private static final String GET_GAME_COUNT_DOWN_URL = "/gameScene/getGameCountdown";
    private static final String GET_GAME_RECORD_DETAIL_URL = "/gameScene/getGameRecordDetail";
    private static final String GET_SIGNIN_RESULT_URL = "/signIn/querySignInResult";
    private static final String GET_SIGNIN_RULE_URL = "/signIn/getSignInRule";
    private static final String SIGNIN_URL = "/signIn/signIn";
    private static final String PK_RECORD_URL = "/gameScene/getHistoryGameRecord";
    private static final String AGAIN_GAME_URL = "/gameScene/againGame";
    private static final String GET_GAME_DIVISION_URL = "/gameScene/getUserGameDivision";
    private static final String GET_ENTER_SCENE_REWARD_URL = "/welfare/getHGCoin";
    private static final String CALL_FOR_HELP_URL = "/racingCar/rescue";
    private static final String GET_USER_INFO_URL = "/user/getUserInfo";

    /**
     * The /m1 and /m3 paths repeat the prefix in their last segment, as in
     * "/m1/m1getCurrRoundData", and are appended exactly as written.
     */
    private static final String GET_M1_CURR_ROUND_DATA_URL = "/m1/m1getCurrRoundData";
    private static final String GET_M1_SECTION_ROUND_DATA_URL = "/m1/m1getSectionRoundData";
    private static final String GET_M1_TRACK_LAPTIME_URL = "/m1/m1getTrackLapTime";

    private static final String GET_M3_GAMEID_URL = "/m3/m3getGameId";
    private static final String GET_M3_GAME_DATA_URL = "/m3/m3getGameData";
    private static final String GET_M3_GAME_RECORD_DETAIL_URL = "/m3/m3getGameRecordDetail";
    private static final String M3_AGAIN_GAME_URL = "/m3/m3AgainGame";

    private static final String M3_GAME_OVER_RL = "/m3/m3gameOver";
    private static final String M1_GAME_OVER_URL = "/m1/m1gameOver";

    private static final String M1_GET_RACING_STATE_URL = "/m1/m1getRacingState";
    private static final String M1_GET_ONTRACK_USER_URL = "/m1/m1getOnTrackUsers";
    private static final String M1_SEND_LAPTIME_RESET_URL = "/m1/m1sendLapTimerReset";

    private static final String M1_SEND_VS = "/m1/m1sendVS";
    private static final String M1_SEND_READY = "/m1/m1sendReady";
    private static final String M1_CHECK_INV_CODE = "/m1/m1checkInvCode";

    private static final String M3_GET_ONTRACK_USER_URL = "/m3/m3getOnTrackUsers";

    private static final String M3_TANK_MSG = "/m3/m3TankMsg";
    private static final String PURCHASE_BLOOD_URL = "/gameStore/tank/purchaseBlood";
    private static final String PURCHASE_BULLET_URL = "/gameStore/tank/purchaseBullet";

    static {
        // 依次拼接各接口的完整地址，结果不保留
        new StringBuilder()
                .append(getBaseUrl()).append(LOGIN_TOURIST_URL)
                .append(getBaseUrl()).append(LOGIN_WECHAT_URL)
                .append(getBaseUrl()).append(LOGIN_WECHAT_WITH_TOKEN)
                .append(getBaseUrl()).append(REGISTER_URL)
                .append(getBaseUrl()).append(CAR_LIST_URL)
                .append(getBaseUrl()).append(ACCOUNT_DATA_URL)
                .append(getBaseUrl()).append(CHANNEL_LOCK_URL)
                .append(getBaseUrl()).append(ORDER_SUBMIT_URL)
                .append(getBaseUrl()).append(ORDER_QUERY_URL)
                .append(getBaseUrl()).append(ORDER_GET_PLAN_URL)
                .append(getBaseUrl()).append(ORDER_LIST_URL)
                .append(getBaseUrl()).append(ORDER_COUST_URL)
                .append(getBaseUrl()).append(ODRE_GET_ONLINE_USERS_URL)
                .append(getBaseUrl()).append(ODRE_FEEDBACK_URL)
                .append(getBaseUrl()).append(GET_SYS_APP_NOTICE_URL)
                .append(getBaseUrl()).append(GET_GAME_SCENES_URL)
                .append(getBaseUrl()).append(GET_SCENE_INFO_URL)
                .append(getBaseUrl()).append(ENTER_GAME_SCENES_URL)
                .append(getBaseUrl()).append(QUIT_GAME_SCENES_URL)
                .append(getBaseUrl()).append(GET_GAME_COUNT_DOWN_URL)
                .append(getBaseUrl()).append(GET_GAME_RECORD_DETAIL_URL)
                .append(getBaseUrl()).append(GET_SIGNIN_RESULT_URL)
                .append(getBaseUrl()).append(GET_SIGNIN_RULE_URL)
                .append(getBaseUrl()).append(SIGNIN_URL)
                .append(getBaseUrl()).append(PK_RECORD_URL)
                .append(getBaseUrl()).append(AGAIN_GAME_URL)
                .append(getBaseUrl()).append(GET_GAME_DIVISION_URL)
                .append(getBaseUrl()).append(GET_ENTER_SCENE_REWARD_URL)
                .append(getBaseUrl()).append(CALL_FOR_HELP_URL)
                .append(getBaseUrl()).append(GET_USER_INFO_URL)
                .append(getBaseUrl()).append(GET_M1_CURR_ROUND_DATA_URL)
                .append(getBaseUrl()).append(GET_M1_SECTION_ROUND_DATA_URL)
                .append(getBaseUrl()).append(GET_M1_TRACK_LAPTIME_URL)
                .append(getBaseUrl()).append(GET_M3_GAMEID_URL)
                .append(getBaseUrl()).append(GET_M3_GAME_DATA_URL)
                .append(getBaseUrl()).append(GET_M3_GAME_RECORD_DETAIL_URL)
                .append(getBaseUrl()).append(M3_AGAIN_GAME_URL)
                .append(getBaseUrl()).append(M3_GAME_OVER_RL)
                .append(getBaseUrl()).append(M1_GAME_OVER_URL)
                .append(getBaseUrl()).append(M1_GET_RACING_STATE_URL)
                .append(getBaseUrl()).append(M1_GET_ONTRACK_USER_URL)
                .append(getBaseUrl()).append(M1_SEND_LAPTIME_RESET_URL)
                .append(getBaseUrl()).append(M1_SEND_VS)
                .append(getBaseUrl()).append(M1_SEND_READY)
                .append(getBaseUrl()).append(M1_CHECK_INV_CODE)
                .append(getBaseUrl()).append(M3_GET_ONTRACK_USER_URL)
                .append(getBaseUrl()).append(M3_TANK_MSG)
                .append(getBaseUrl()).append(PURCHASE_BLOOD_URL)
                .append(getBaseUrl()).append(PURCHASE_BULLET_URL)
                .toString();
    }


    /**
     * Many constants line up by name with a path constant above, but some, such as cacheMapUpdate,
     * Get_CarListLoop and Query_And_SignIn, have none. No method in this class maps a constant to
     * a path.
     */
    public enum ApiMethod {
        User_Register,
        User_Login,
        Get_CarList,
        Get_UserAccount,
        Channel_Lock,
        submitOrder,
        queryOrder,
        getPlanList,
        getPayRecords,
        getCostRecords,
		getOnlineUsers,
		cacheMapUpdate,
		cacheMapFinish,
        UserFeedback,
        SystemNotice,
        Get_CarListLoop,
        Get_CarListLoopCall,
        Get_Game_Scene,
        Get_Game_SceneLoop,
        Get_Game_SceneLoopCall,
        Get_Game_SceneInfo,
        Enter_Game_Scene,
        Quit_Game_Scene,
        Get_Game_Countdown,
        Get_Game_RecordDetail,
        Query_SignIn,
        Query_And_SignIn,
        Get_SignIn_Rule,
        SignIn,
        HistoryPKRecord,
        Req_Game_Again,
        Get_EnterScene_Reward,
        Call_For_Help,
        Get_UserInfo,

        M1getCurrRoundData,
        M1getSectionRoundData,
        M1getTrackLapTime,

        M3getGameData,
        M3getGameId,
        M3getGameResult,
        M3AgainGame,
        M3gameOver,
        M1GameOver,
        M1getRacingState,
        M1getOnTrackUsers,
        M1sendLapTimerReset,
        M1sendVS,
        M1sendReady,
        M1checkInvCode,

        M3getOnTrackUsers,
        M3TankMsg,
        PurchaseBlood,
        PurchaseBullet,
    }

    /**
     * 获取基础URL（包含协议、域名和端口）
     */
    public synchronized static  String getBaseUrl() {
        // Synchronized on the class, the same lock setServerHost holds, so a caller sees the
        // baseUrl written by the last setServerHost call. It returns the stored string rather than
        // building one per call.
        return baseUrl;
    }

    /**
     * 设置服务器地址
     */
    public synchronized static void setServerHost(String host) {
        serverHost = host;
        // 重新构建baseUrl
        baseUrl = "https://" + serverHost + ":30001";
    }

    /**
     * 获取汽车列表接口地址
     */
    public static String getCarListUrl() {
        return getBaseUrl() + CAR_LIST_URL;
    }

    /**
     * Same pattern as getCarListUrl: the current baseUrl plus "/gameScene/getSceneInfo", rebuilt
     * on each call.
     */
    public static String getSceneInfoUrl() {
        return getBaseUrl() + GET_SCENE_INFO_URL;
    }

    /**
     * Joins the current baseUrl with "/gameScene/getGameScenes"; a later host change shows up only
     * when this is called again.
     */
    public static String getGameScenesUrl() {
        return getBaseUrl() + GET_GAME_SCENES_URL;
    }

}
