/*
 * Static logger that sends each message to logcat under one fixed tag, prefixed with the calling
 * thread's name and the caller's tag. Entries at or above a file threshold are also appended to a
 * log file on external storage. The four level flags are computed once from LOGCAT_LEVEL when the
 * class loads, and each of d, i, w and e checks its flag first. File output goes through write,
 * which opens the shared stream lazily via init. After a failed open or a stream error, write
 * clears initialized so the next write tries again.
 */
package cn.com.dordaren.base.util;

import android.os.Environment;
import android.util.Log;

import cn.com.dordaren.base.app.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class LogUtil {
	static final String TAG = LogUtil.class.getSimpleName();
	private static final String LOG_TAG_STRING = "输出日志";

	/**
	 * Values grow with severity. A message reaches a sink when that sink's threshold is less than
	 * or equal to the message's level.
	 */
	static final int LOG_LEVEL_DEBUG = 2;
	static final int LOG_LEVEL_INFO = 4;
	static final int LOG_LEVEL_WARN = 8;
	static final int LOG_LEVEL_ERROR = 16;

	static int LOGCAT_LEVEL = LOG_LEVEL_DEBUG;
	/**
	 * With the value 16, only e calls pass the file check (16 <= 16), while d's check (16 <= 2)
	 * fails.
	 */
	static int FILE_LOG_LEVEL = LOG_LEVEL_ERROR;

	/**
	 * These are final and evaluated at class load, so changing LOGCAT_LEVEL later does not change
	 * them. With LOGCAT_LEVEL at 2, all four are true.
	 */
	public static final boolean DEBUG = LOGCAT_LEVEL <= LOG_LEVEL_DEBUG;
	public static final boolean INFO = LOGCAT_LEVEL <= LOG_LEVEL_INFO;
	public static final boolean WARN = LOGCAT_LEVEL <= LOG_LEVEL_WARN;
	public static final boolean ERROR = LOGCAT_LEVEL <= LOG_LEVEL_ERROR;

	/**
	 * Renders as [date time][level][thread:tag]message. The same Date feeds both %tF
	 * (year-month-day) and %tT (hours:minutes:seconds).
	 */
	static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s][%s]%s";

	static PrintStream logStream;
	static boolean initialized = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// For example, tag Net logged on the thread named main becomes main:Net.
			String useTag = Thread.currentThread().getName() + ":" + tag;
			Log.d(LOG_TAG_STRING, useTag + " : " + msg);
			if (FILE_LOG_LEVEL <= LOG_LEVEL_DEBUG)
				write("D", useTag, msg, null);
		}
	}

	public static void d(String tag, String msg, Throwable error) {
		if (DEBUG) {
			String useTag = Thread.currentThread().getName() + ":" + tag;
			Log.d(LOG_TAG_STRING, useTag + " : " + msg, error);
			if (FILE_LOG_LEVEL <= LOG_LEVEL_DEBUG)
				write("D", useTag, msg, error);
		}
	}

	public static void i(String tag, String msg) {
		if (INFO) {
			String useTag = Thread.currentThread().getName() + ":" + tag;
			Log.i(LOG_TAG_STRING, useTag + " : " + msg);
			if (FILE_LOG_LEVEL <= LOG_LEVEL_INFO)
				write("I", useTag, msg, null);
		}
	}

	public static void i(String tag, String msg, Throwable error) {
		if (INFO) {
			String useTag = Thread.currentThread().getName() + ":" + tag;
			Log.i(LOG_TAG_STRING, useTag + " : " + msg, error);
			if (FILE_LOG_LEVEL <= LOG_LEVEL_INFO)
				write("I", useTag, msg, error);
		}
	}

	public static void w(String tag, String msg) {
		if (WARN) {
			String useTag = Thread.currentThread().getName() + ":" + tag;
			Log.w(LOG_TAG_STRING, useTag + " : " + msg);
			if (FILE_LOG_LEVEL <= LOG_LEVEL_WARN)
				write("W", useTag, msg, null);
		}
	}

	public static void w(String tag, String msg, Throwable error) {
		if (WARN) {
			String useTag = Thread.currentThread().getName() + ":" + tag;
			Log.w(LOG_TAG_STRING, useTag + " : " + msg, error);
			if (FILE_LOG_LEVEL <= LOG_LEVEL_WARN)
				write("W", useTag, msg, error);
		}
	}

	public static void e(String tag, String msg) {
		if (ERROR) {
			String useTag = Thread.currentThread().getName() + ":" + tag;
			Log.e(LOG_TAG_STRING, useTag + " : " + msg);
			if (FILE_LOG_LEVEL <= LOG_LEVEL_ERROR)
				write("E", useTag, msg, null);
		}
	}

	public static void e(String tag, String msg, Throwable error) {
		if (ERROR) {
			String useTag = Thread.currentThread().getName() + ":" + tag;
			Log.e(LOG_TAG_STRING, useTag + " : " + msg, error);
			if (FILE_LOG_LEVEL <= LOG_LEVEL_ERROR)
				write("E", useTag, msg, error);
		}
	}

	private static void write(String level, final String tag, final String msg,
			Throwable error) {
		if (!initialized) {
			init();
		}
		// A null stream means init failed or found no mounted storage. checkError also reports
		// earlier write failures. Clearing initialized makes the next write call init again to
		// replace the stream.
		if (logStream == null || logStream.checkError()) {
			initialized = false;
			return;

		}
		Date now = new Date();
		logStream.printf(LOG_ENTRY_FORMAT, now, now, level, tag, msg);
		logStream.println();
		if (error != null) {
			error.printStackTrace(logStream);
			logStream.println();
		}

	}

	/**
	 * Synchronized so that concurrent first writes open the file only once. The check below
	 * returns at once when another caller already finished.
	 */
	public static synchronized void init() {

		if (initialized)
			return;
		try {
			File dir = getSDRootFile();
			// Only the mount state is checked here. The file path itself comes from BaseApp.
			if (dir != null) {
				// 取log文件的名称
				String strLogFilePath = BaseApp.getInstance().getLogFileName();
				Utils.isExistFolderFromFile(strLogFilePath);
				File logFile = new File(strLogFilePath);
				Log.d(LOG_TAG_STRING, TAG + " : " + "Log to file : " + logFile);
				// Closes a stream left over from an earlier open before a new one replaces it.
				if (logStream != null)
					logStream.close();

				// Opened in append mode with auto-flush, so earlier entries are kept and each
				// println reaches the file without an explicit flush.
				logStream = new PrintStream(
						new FileOutputStream(logFile, true), true);

				initialized = true;

			}
		} catch (Exception e) {
			// initialized stays false, so the next write retries the open.
			Log.e(LOG_TAG_STRING, "init log stream failed", e);
		}
	}

	/**
	 * 判断SDCard是否可用
	 * 
	 * @return
	 */
	public static boolean isSdCardAvailable() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static File getSDRootFile() {
		return (isSdCardAvailable() ? Environment.getExternalStorageDirectory()
				: null);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (logStream != null) {
			logStream.close();
		}
	}
}
