/*
 * Collects usage events and hands them to a background LogSender thread. init reads the log URL, a
 * persisted random uuid, the device id, the model and the app version. It also creates the local
 * log file under the app's files directory and creates the sender, and on first install it logs an
 * activation event. init must run before any log call, because those calls rely on the fields it
 * sets. Each log method formats one angle-bracketed, pipe-separated entry, pushes it onto the
 * shared pendingEntries stack, and starts or wakes the sender; that stack is also the monitor the
 * sender waits on.
 */
package com.k7k7.androider;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Stack;
import java.util.UUID;

public class LogHelper {
	private static String uuid = null;
	private static String deviceId = null;
	private static String deviceModel;
    /**
     * Default until init reads the installed versionName; the value appears in every entry's SRC
     * field.
     */
    private static float versionValue = 10000.0f;
    
	/**
	 * Local store for entries that failed to send; LogSender appends them here and resends them
	 * later.
	 */
	static File loginLogFile;
	private static LogSender sender = null;
	private static Context context;
    static final String TAG = "SwfGameBox%"
		+ LogHelper.class.getSimpleName();
	
    private static boolean firstRun = false;
    static String logUrl = null;
    
	/**
	 * 系统中放置文件的路径(私有).
	 */
	static String filesDir = null;

	
	/** pending logs */
	static Stack pendingEntries = new Stack();
	
	/**
	 * Init
	 */
	public static void init(Context appContext) {
		context = appContext;
		logUrl = context.getResources().getString(R.string.log_url);
		SharedPreferences sp = context
				.getSharedPreferences("uuid_info", Context.MODE_PRIVATE);
		
		// No stored uuid means first launch: a new uuid is saved, and firstRun makes init log
		// ACTIVATION exactly once.
		if (!sp.contains("uuid")) {
			uuid = UUID.randomUUID().toString();
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("uuid", uuid);
			ed.commit();
			firstRun = true;
		} else {
			uuid = sp.getString("uuid", "uuid");
		}
		
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			deviceId = telephonyManager.getDeviceId();
		} else {
			deviceId = "000000000000000";
		}
		deviceModel = Build.MODEL;
		
		// For example, versionName "1.2" gives 1.2f, so entries start with <SRC:android_1.2_018; a
		// name that doesn't parse leaves 0.9.
		versionValue=getAppVersion().floatValue();
		filesDir = context.getFilesDir().getAbsolutePath();

		File dir = new File(filesDir);
		if (dir.isDirectory()) {

			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		LogHelper.loginLogFile = new File(filesDir, "yarinlogin.log");
		if (!loginLogFile.exists()) {
			try {
				loginLogFile.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}

		// One sender per process; it is created here but only started by startSender or
		// wakeSender, at one step below normal priority.
		if (sender == null) {

			sender = new LogSender();
			sender.setPriority(Thread.NORM_PRIORITY - 1);

		} else if (sender.getState() == Thread.State.TERMINATED) {
			sender.setPriority(Thread.NORM_PRIORITY - 1);
		}


        if(firstRun) {
            firstRun = false;
            log(ActionType.ACTIVATION);
        }
        // Starts the sender if it is new, or wakes it if it is waiting, so the activation entry
        // and anything already queued get sent.
        wakeSender();
	}
   
	/**
	 * log event with ActionCode
	 */
	public static void log(Action actionCode) {

		// Entry layout: <SRC:android_<version>_018|ACT:<code>|NETWORK:<type>|UID:<device
		// id>|MODEL:<model>|T:<epoch millis>>.
		StringBuilder sb = new StringBuilder("<SRC:android_").append(versionValue + "_018").append("|");
		sb.append("ACT:").append(actionCode.getCode()).append("|");
		sb.append("NETWORK:").append(networkType()).append("|");
		sb.append("UID:").append(deviceId).append("|");
		sb.append("MODEL:").append(deviceModel).append("|");
		sb.append("T:").append(timestamp()).append(">");
		
			// Entries are pushed on a stack, so the sender pops the newest entry first.
			pendingEntries.add(new ValueHolder(sb.toString()));
			startSender();
	}

	public static void log(ActionType actionType) {

		StringBuilder sb = new StringBuilder("<SRC:android_").append(versionValue + "_018").append("|");
		sb.append("ACT:").append(actionType.getCode()).append("|");
		sb.append("NETWORK:").append(networkType()).append("|");
		sb.append("UID:").append(deviceId).append("|");
		sb.append("MODEL:").append(deviceModel).append("|");
		sb.append("T:").append(timestamp()).append(">");
		
			pendingEntries.add(new ValueHolder(sb.toString()));
			startSender();
	}
	
	public static void logWithContents(ActionType actionType, String contents) {

		// Same layout as log, but with a CONTENTS field after ACT and no MODEL field.
		StringBuilder sb = new StringBuilder("<SRC:android_").append(versionValue + "_018").append("|");
		sb.append("ACT:").append(actionType.getCode()).append("|");
		sb.append("CONTENTS:").append(contents).append("|");
		sb.append("NETWORK:").append(networkType()).append("|");
		sb.append("UID:").append(deviceId).append("|");
		sb.append("T:").append(timestamp()).append(">");
		
			pendingEntries.add(new ValueHolder(sb.toString()));
			startSender();
	}

	/**
	 * Returns "Na" when no network is active or the type is neither mobile nor Wi-Fi. A mobile
	 * network reports its extra info, or "Na" when it has none.
	 */
	private static String networkType() {
		String connectedNet = "Na";// Non-available
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			int netType = networkInfo.getType();
			switch (netType) {
			case ConnectivityManager.TYPE_MOBILE:
				String tmp = networkInfo.getExtraInfo();
				if (tmp != null) {
					connectedNet = tmp.toString();
				}
				break;

			case ConnectivityManager.TYPE_WIFI:
				connectedNet = "WIFI";
				break;

			default:
				break;
			}
		}
		return connectedNet;
	}

	/**
	 * A sender blocked in wait is notified and a never-started one is started; a sender that is
	 * busy finds the new entry on its next loop.
	 */
	private static void startSender() {
		if (sender.getState() == Thread.State.WAITING) {
			wakeSender();
		}

		if (sender.getState() == Thread.State.NEW) {
			sender.start();
		}
	}

	/**
	 * Gets the timestamp.
	 * 
	 * @return the timestamp as string
	 */
	private static String timestamp() {

		long timestamp = Calendar.getInstance().getTimeInMillis();
		return String.valueOf(timestamp);
	}

	/**
	 * Parses versionName as a double; any failure, such as a name like "1.2.3", keeps 0.9.
	 */
	static Double getAppVersion() {
		Double version = Double.valueOf(0.9D);
		try {
			version = Double.valueOf(Double.parseDouble(context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName));
		} catch (Exception e) {
		}
		return version;
	}

	static void wakeSender() {
		// notifyAll needs the stack's monitor, which is the same object LogSender waits on;
		// starting a new sender here also covers the call from init.
		synchronized (pendingEntries) {
			pendingEntries.notifyAll();
			if (sender.getState() == Thread.State.NEW) {
				sender.start();
			}
		}
	}
}
