package com.garvirex.epgamer;

/**
 * The channel a ControlUI opened with IntentSource "MainUI" (a mock user) drives.
 */
public class MainUI {
    public static String channelId = "";
}
