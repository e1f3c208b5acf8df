// Stand-in for the mPOS SDK's Logger (SDK not served by any registry).
package com.chinaums.mpos;

import android.util.Log;

/**
 * 日志，{} 依次替换为参数
 */
public class Logger {

	public static void log(String pattern, Object... args) {
		StringBuilder sb = new StringBuilder();
		int from = 0, i = 0, at;
		while (i < args.length && (at = pattern.indexOf("{}", from)) >= 0) {
			sb.append(pattern, from, at).append(args[i++]);
			from = at + 2;
		}
		Log.d(Constants.BASE_TAG, sb.append(pattern.substring(from)).toString());
	}
}
