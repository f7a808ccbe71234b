/*
 * Sends message 7 to the activity's handler every three seconds, without end, from whatever thread
 * runs it.
 */
package com.k7k7.androider;

final class HeartbeatRunnable implements Runnable {
	private MainActivity activity;
	HeartbeatRunnable(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		while (true) {
			activity.handler.sendEmptyMessage(7);
			try {
				// An interrupt only cuts the current sleep short; the loop goes on.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
	}
}
