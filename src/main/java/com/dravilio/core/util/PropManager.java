package com.dravilio.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 读取并管理配置文件
 */
public class PropManager {

	/**
	 * 配置属性容器
	 */
	private static Properties prop = null;

	/**
	 * 根据参数返回配置项属性值,配置未加载时从file加载
	 * 
	 * @param file
	 * @param key
	 * @return
	 */
	public static String get(String file, String key) {
		String rtn = null;
		// Loads only when nothing is loaded; afterwards the file argument is ignored and every key
		// is read from the first file loaded.
		if (prop == null || prop.isEmpty())
			load(file);
		// A file that is not found leaves nothing loaded, and every key reads as missing.
		rtn = prop == null ? null : prop.getProperty(key);
		if (rtn == null) {
			System.err.println("提示:没有找到相应的关键字 " + key);
		} else {
			// Values are returned with surrounding whitespace trimmed.
			rtn = StringUtils.trim(rtn);
		}
		return rtn;
	}

	/**
	 * 将配置置空，下次读取时重新加载
	 */
	public static void init() {
		// Both init and reset make the next get reload, since a null or empty prop triggers load.
		prop = null;
	}

	/**
	 * 根据参数返回配置项属性值,目标文件为conf.properties
	 * 
	 * @param key
	 * @return
	 */
	public static String get(String key) {
		return PropManager.get("config/conf.properties", key);
	}

	/**
	 * 返回空关键字对应的配置项属性值
	 * 
	 * @return
	 */
	public static String getGlobe() {
		return PropManager.get("");
	}

	/**
	 * 重置环境
	 */
	public static void reset() {
		if (prop != null)
			prop.clear();
	}

	/**
	 * 初始化属性配置
	 */
	private static void load(String file) {
		// The leading "/" resolves the file from the classpath root, not relative to this package.
		InputStream is = PropManager.class.getResourceAsStream("/"+file);
		if (is == null) {
			System.err.println("提示:找不到" + file + "文件");
		} else {
			try {
				prop = new Properties();
				prop.load(is);
				is.close();
			} catch (IOException e) {
				System.err.println("错误：读取文件出错！");
				e.printStackTrace();
			}
		}
	}

}
