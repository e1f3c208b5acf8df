// Stand-in for the mPOS SDK's SettingsReader (SDK not served by any registry).
package com.chinaums.mpos;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取随应用发布的配置文件 mpos.properties
 */
public class SettingsReader {

	private static Properties settings;

	private static synchronized Properties settings() {
		if (settings == null) {
			Properties p = new Properties();
			try (InputStream in = SettingsReader.class.getResourceAsStream("/mpos.properties")) {
				p.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("无法读取mpos.properties", e);
			}
			settings = p;
		}
		return settings;
	}

	public static String getValue(String key) {
		return settings().getProperty(key);
	}

	/** 是否打印调试信息 */
	public static boolean isDebugEnabled() {
		return Boolean.parseBoolean(getValue("debug"));
	}
}
