/*
 * Runs as a background thread that drains LogHelper's pending-entry stack and posts each entry to
 * the log server. A failed post appends the entry to the local login log file. After a successful
 * post, any entries saved in that file are sent together in one request, and the file is deleted
 * if that request succeeds. When the stack is empty the thread waits on it until
 * LogHelper.wakeSender notifies it. It reads LogHelper's static fields, so LogHelper.init must
 * have set them first.
 */
package com.k7k7.androider;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

final class LogSender extends Thread {

	/**
	 * True when the file exists and its first read returns at least one byte; any read error
	 * counts as nothing pending.
	 */
	private static boolean hasPendingLog() {
		boolean result = false;

		File f = new File(LogHelper.filesDir, "yarinlogin.log");
		if (f.exists()) {
			byte[] buf = new byte[1024];
			try {
				FileInputStream fis = new FileInputStream(f);

				if (fis.read(buf) > 0) {
					fis.close();
					result = true;
				} else {
					fis.close();
				}

			} catch (Exception e) {
			}
		}
		return result;

	}

	/**
	 * Returns true only when the server answers with at least one line; a null first line or any
	 * exception returns false, so the caller keeps the entry on disk.
	 */
	private static boolean postLog(String param) {

		boolean flag = false;
		param = "2%09" + param;
		// The prefixed text is XORed with this key and Base64-encoded into data_temp by XorBase64.
		byte[] key = "langhua ".getBytes();
		byte[] data = param.getBytes();
		// Base64 needs 4 bytes per 3 encoded bytes plus the terminator; only the first len bytes
		// written by xorAndEncodeBase64 are sent.
		byte[] data_temp = new byte[(data.length + 2) / 3 * 4 + 1];
		// For example, a 10-byte payload gives a (10+2)/3*4+1 = 17-byte buffer: room for 16 Base64
		// characters and the terminator.
		int len = XorBase64.xorAndEncodeBase64(data_temp, data, key);
		StringBuilder sb = new StringBuilder();
		sb.append(new String(data_temp, 0, len));
		try {
			// Final URL is logUrl +
			// ulog?type=ilog&ver=android_<version>_018&source=Android&id=018, with the version
			// printed as a Double such as 1.2.
			StringBuilder url = new StringBuilder(LogHelper.logUrl)
					.append("ulog?type=ilog&ver=");
			url.append("android_").append(LogHelper.getAppVersion() + "_018");
			url.append("&source=").append("Android");
			url.append("&id=").append("018");
			URL httpUrl = new URL(url.toString());
			HttpURLConnection conn = (HttpURLConnection) httpUrl
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Encoding", "gzip");
			conn.connect();
			conn.setConnectTimeout(2000); // 设置2秒not response 超时
			OutputStreamWriter out = new OutputStreamWriter(
					conn.getOutputStream());
			// The Base64 text is URL-encoded as UTF-8 before writing, so characters such as + and
			// / are percent-escaped in the body.
			out.write(new String(URLEncoder
					.encode(sb.toString(), "UTF-8").getBytes()));
			out.flush();
			out.close();
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(isr, 8192);
			String rev = bufReader.readLine();
			String debug = "BufferedReader " + rev;
			if (rev == null) {
				bufReader.close();
				flag = false;
			} else {
				bufReader.close();
				flag = true;
			}
		} catch (Exception e) {
			String Exception = "sendLog Exception" + e.toString();
			Log.e(LogHelper.TAG, Exception);
			flag = false;
		}
		return flag;

	}

	/**
	 * Entries are kept one per line, and the whole file is rewritten each time: every existing
	 * line is read back, then written out again with the new entry after them.
	 */
	private static void appendLogFile(String entry) {
		boolean flag = LogHelper.loginLogFile.exists();
		if (flag) {
			long length = LogHelper.loginLogFile.length();

			// Past 5 MiB (5,242,880 bytes), the old entries are discarded and the file starts over
			// empty.
			if (length > (1024 * 1024 * 5)) {
				LogHelper.loginLogFile.delete();
				try {
					LogHelper.loginLogFile.createNewFile();
				} catch (IOException e) {
					Log.e("creat log file", "????");
					// If the file can't be created, the entry is dropped.
					return;
				}

			}
		} else {

			try {
				LogHelper.loginLogFile.createNewFile();
			} catch (IOException e) {
				Log.e("creat log file", "????");
				return;
			}
		}

		Scanner scanner;
		try {
			scanner = new Scanner(LogHelper.loginLogFile);
		} catch (FileNotFoundException e) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		while (scanner.hasNextLine()) {
			builder.append(scanner.nextLine());
			builder.append("\n");
		}
		scanner.close();
		PrintWriter writer;
		try {
			writer = new PrintWriter(new FileWriter(LogHelper.loginLogFile),
					true);
		} catch (IOException e) {
			return;
		}
		if (builder.toString().length() != 0) {
			writer.println(builder.toString());
		}
		writer.println(entry);
		writer.close();
	}

	@Override
	public final void run() {
		try {
			// The loop ends when the thread is interrupted or when any exception escapes it; a
			// finished Java thread can't be started again.
			while (!Thread.interrupted()) {

				if (LogHelper.pendingEntries.size() == 0) {
					// Waiting needs the stack's monitor, and LogHelper.wakeSender notifies on that
					// same object.
					synchronized (LogHelper.pendingEntries) {
						// Checked again under the lock, so an entry queued since is not missed.
						if (LogHelper.pendingEntries.size() == 0) {
							LogHelper.pendingEntries.wait();
						}
					}
					// continue rechecks the stack after a wakeup, because the stack may still be
					// empty.
					continue;
				}

				ValueHolder vh;

				synchronized (LogHelper.pendingEntries) {
					vh = (ValueHolder) LogHelper.pendingEntries.pop();
				}

				String log = vh.value;
				// A successful post shows the server is reachable, so the saved backlog is tried
				// next.
				if (LogSender.postLog(log)) {

					if (hasPendingLog()) {
						boolean flag = LogHelper.loginLogFile.exists();
						if (flag) {
							StringBuilder sb = new StringBuilder();
							try {
								Scanner scanner = new Scanner(
										LogHelper.loginLogFile);

								while (scanner.hasNextLine()) {
									String s = scanner.nextLine();
									// Blank lines are skipped and the rest are joined with
									// newlines, so the whole backlog goes out as one request body.
									if (s.length() != 0) {
										sb.append(s);
										if (scanner.hasNextLine()) {
											sb.append("\n");
										}
									}
								}

								scanner.close();
								if (postLog(sb.toString())) {
									// The file is deleted only after the whole backlog posts;
									// otherwise it stays and is retried after the next success.
									LogHelper.loginLogFile.delete();
									Log.d(LogHelper.TAG,
											"sendLocalLog completed");
								}
							} catch (FileNotFoundException e) {
								Log.d(LogHelper.TAG + "????log????",
										"sendLocalLog:" + e.toString());
							}
						}
					}

				} else {

					// Saved so it is resent after a later successful post.
					appendLogFile(log);
				}
				// This thread is already started, so the call only notifies under the monitor, and
				// the loop moves on to the next entry.
				LogHelper.wakeSender();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
