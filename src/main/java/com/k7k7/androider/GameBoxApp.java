package com.k7k7.androider;

import android.app.Application;

import com.obnotix.CrashHandler;

public class GameBoxApp extends Application {
	@Override
    public void onCreate() {
		super.onCreate();
		// Creates the crash handler singleton when the process starts and installs it for every thread.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.context = this;
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

}
