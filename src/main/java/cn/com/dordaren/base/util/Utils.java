/*
 * Collects static helpers for UI feedback, string and number checks, a click debounce, device and
 * image data, and small file tasks. Helpers that need a Context get the Application through
 * BaseApp.getInstance, so they only work after BaseApp.onCreate has run. All callers of the click
 * debounce share one static timestamp.
 */
package cn.com.dordaren.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.com.dordaren.base.app.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具类，context为BaseApp实例
 */
public class Utils {
	/** 连击判定间隔(ms) **/
	private static final long QUICK_CLICK_TIME = 500;
	/** 上次点击时间，初值保证第一次点击有效 **/
	private static long lastClickTime = -QUICK_CLICK_TIME;

	/**
	 * 显示Toast，非主线程(如JS回调)时转到主线程
	 */
	public static void showToast(final String msg) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it is posted to a
		// main-looper Handler, because Toast needs a Looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/**
	 * 隐藏软键盘，view为null时不处理
	 */
	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) BaseApp.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** null或空字符串 **/
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/**
	 * 是否快速连击：距上次有效点击不足QUICK_CLICK_TIME时返回true
	 */
	public static synchronized boolean quickDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		// Example: with the starting value -500, a call at now=0 gives a gap of 500, which is not
		// below 500, so it counts; a call at now=300 then gives 300 and is rejected.
		if (now - lastClickTime < QUICK_CLICK_TIME) {
			return true;
		}
		// Only accepted clicks move the timestamp, so taps stay rejected until 500 ms after the
		// last accepted one.
		lastClickTime = now;
		return false;
	}

	public static String getResourceString(int resId) {
		return BaseApp.getInstance().getString(resId);
	}

	/**
	 * 设备唯一标识：ANDROID_ID
	 */
	public static String getDeviceId() {
		return Settings.Secure.getString(BaseApp.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 图片压缩为JPEG后Base64编码(不换行)
	 */
	public static String getBase64EncodeString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 文件大小(KB)，文件不存在时为0
	 */
	public static double getFileSizeKb(String path) {
		File file = new File(path);
		// Directories and missing paths both give 0; 2048 bytes gives 2.0.
		return file.isFile() ? file.length() / 1024.0 : 0;
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/**
	 * 文件所在文件夹是否存在，不存在则创建
	 */
	public static boolean isExistFolderFromFile(String filePath) {
		File folder = new File(filePath).getParentFile();
		// Returns true when the path has no parent part, when the folder already exists, or when
		// mkdirs succeeds.
		return folder == null || folder.isDirectory() || folder.mkdirs();
	}

	/**
	 * 取文字中的数字，如"v3"为3，没有数字时为0
	 */
	public static int getInt(String str) {
		if (str == null) {
			return 0;
		}
		Matcher matcher = Pattern.compile("\\d+").matcher(str);
		// Only the first run of digits is used, so "v3.12" gives 3; a run of digits too long for
		// an int makes parseInt throw.
		return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
	}
}
