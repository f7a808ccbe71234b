package com.k7k7.androider;

public final class AppConfig2 {
    private static int currentTab;
    private static Boolean autoLoad = false;
    private static Boolean firstRun = true;
    public static String welcomeImageSource = "welImg_from";
    public static final String[] GAMELIST_COLUMNS = { "_id", "thumbnail_url", "name", "category",
            "game_tag", "size", "recommendation", "swf_url" };

    public static int getCurrentTab() {
        return currentTab;
    }

    public static void setCurrentTab(int currentTab) {
        AppConfig2.currentTab = currentTab;
    }
}
