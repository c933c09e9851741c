package app.util;

public class AppConstants {
    public static int pageSize;
    // A tank round ended by a game-over request: TankGameScreen keeps it as its gameState.
    public static int BATTLE_NOT_FINISHED = pageSize;
    public static int cacheSize;
    public static int maxRetries;
    public static int timeoutSeconds;
    public static int retryCount;
    public static String CHANNEL = "Official";

    public static enum NetworkType {
        other,
        net4G,
        net5G,
        wifi;

        private NetworkType() {
        }
    }
}
