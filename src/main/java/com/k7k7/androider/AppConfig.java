package com.k7k7.androider;

/**
 * App-wide state shared by the activities, adapters and tasks.
 */
public final class AppConfig {
    public static String rootPath;
    public static GameDbHelper gameDb;
    // The fetchers set it to false on a network failure; icons are requested only while it is true.
    public static boolean networkAvailable = true;
    public static final Object lock = new Object();
    public static int currentTab;
    private static int latestVersionCode;
    private static Boolean autoLoad = false;
    private static Boolean firstRun = true;
    public static String welcomeImageSource = "welImg_from";
    public static final String[] GAMELIST_COLUMNS = { "_id", "thumbnail_url", "name", "category",
            "game_tag", "size", "recommendation", "swf_url" };

    public static int getLatestVersionCode() {
        return latestVersionCode;
    }

    public static void setLatestVersionCode(int latestVersionCode) {
        AppConfig.latestVersionCode = latestVersionCode;
    }
}
