package com.k7k7.androider;

import android.app.Application;

import com.obnotix.CrashHandler;

public class GameBoxApp extends Application {
	@Override
    public void onCreate() {
		super.onCreate();
		// Creates the crash handler singleton when the process starts.
		CrashHandler crashHandler = CrashHandler.getInstance();
	}

}
