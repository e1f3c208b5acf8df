/*
 * Turns a Bundle into one key=value line per entry; an empty Bundle gives an empty string.
 */
package com.elvazo.mpos;

import android.os.Bundle;

public class Common {

	/**
	 * 把Bundle的内容转为文本，每行一个key=value
	 */
	public static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			sb.append(key).append("=").append(bundle.get(key)).append("\n");
		}
		return sb.toString();
	}
}
