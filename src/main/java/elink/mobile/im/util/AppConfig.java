/*
 * Loads config.properties from the class path on first use and answers key lookups from it.
 */
package elink.mobile.im.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 客户端配置，读取随程序发布的 config.properties（类路径根目录）
 */
public class AppConfig {
	private static Properties properties;

	/**
	 * Synchronized, so one thread builds the Properties. If the file is missing or fails to load,
	 * the empty or partly filled object is kept and never retried.
	 */
	private static synchronized Properties load() {
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream in = AppConfig.class.getClassLoader().getResourceAsStream("config.properties");
				if (in != null) {
					properties.load(in);
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	/**
	 * 读取配置项，没有时返回 null
	 */
	public static String getValue(String key) {
		return load().getProperty(key);
	}

	/**
	 * Same result as getValue.
	 */
	public static String getProperty(String key) {
		return getValue(key);
	}
}
