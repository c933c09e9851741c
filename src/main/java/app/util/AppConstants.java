package app.util;

public class AppConstants {
    // A tank round ended by a game-over request: TankGameScreen's game state.
    public static int BATTLE_NOT_FINISHED;
    public static int FIRE_TYPE_SHELL;
    public static int DEFAULT_HEATS;
    public static int AUDIO_OPEN;
    public static int DYNAMIC_SIDE_LEFT;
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
