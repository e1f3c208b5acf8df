// Stand-in for the mPOS SDK's MessageUtil (SDK not served by any registry).
package com.chinaums.mpos;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class MessageUtil {

	public static void showMessage(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
