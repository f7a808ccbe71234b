/*
 * Shows the crash message in a long toast on its own thread. Toast needs a Looper on that thread,
 * so the thread prepares one and then loops until the process ends.
 */
package com.obnotix;

import android.os.Looper;
import android.widget.Toast;

final class ErrorToastThread extends Thread {
	
	private CrashHandler crashHandler;
	private final String message;
	
	ErrorToastThread(CrashHandler crashHandle,String message){
		this.crashHandler = crashHandle;
		this.message = message;
	}
	@Override
	public final void run() {
		Looper.prepare();
		Toast toast = Toast.makeText(crashHandler.context, "程序出错啦:"+message, Toast.LENGTH_LONG);
		toast.show();
		Looper.loop();
	}
	
	
}
