package com.k7k7.androider;

/**
 * App-wide state shared by the activities, adapters and tasks.
 */
public final class AppConfig {
    public static String rootPath;
    public static GameDbHelper favorites;
    // The fetchers set it to false on a network failure; icons are requested only while it is true.
    public static boolean loggingEnabled = true;
    public static final Object lock = new Object();
    public static int pendingCount;
}
