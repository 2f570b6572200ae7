/*
 * Serializes any bean it is given as a new empty JSON object, ignoring both the bean and the
 * config.
 */
package com.dravilio.core.json;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonBeanProcessor;

public class HibernateJsonBeanProcessor implements JsonBeanProcessor {

	@Override
	public JSONObject processBean(Object obj, JsonConfig jsonconfig) {
		// Hibernate 代理对象一律输出为空对象
		return new JSONObject();
	}

}
