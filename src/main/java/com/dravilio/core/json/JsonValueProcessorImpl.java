/*
 * Converts values for json-lib output, and both array elements and object properties pass through
 * the same conversion. Dates become formatted strings, any Set becomes an empty JSONArray, and
 * every other value becomes null.
 */
package com.dravilio.core.json;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * <p>
 * 日期输出为 yyyy-MM-dd HH:mm:ss 格式的字符串；Set 一律输出为空数组，其元素不被读取，
 * 因此 Hibernate 延迟加载的集合不会被加载
 * </p>
 */
public class JsonValueProcessorImpl implements JsonValueProcessor {

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	@Override
	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	@Override
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	private Object process(Object value) {
		if (value instanceof Date) {
			// A new formatter is made per call, so no SimpleDateFormat, which is not thread-safe,
			// is shared between calls. For example, 6 May 2016 07:08:09 gives "2016-05-06
			// 07:08:09".
			return new SimpleDateFormat(DATE_PATTERN).format((Date) value);
		}
		// 屏蔽 Set 序列化
		if (value instanceof Set) {
			return new JSONArray();
		}
		return null;
	}

}
