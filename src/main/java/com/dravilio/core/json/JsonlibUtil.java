/*
 * Converts beans, maps, lists and paged results to JSON text with json-lib, and JSON text or
 * objects back to beans. Each public method builds a fresh JsonConfig through a getJsonConfig
 * overload, whose flags decide whether processors are registered for dates, for Sets and for
 * Hibernate proxies. Paged and list results are first wrapped in a map under fixed keys such as
 * "totalProperty" and "root". Between calls, only json-lib's process-wide morpher registry, which
 * getJsonObject2Bean adds to, carries state.
 */
package com.dravilio.core.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ezmorph.object.DateMorpher;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.JSONUtils;

import org.hibernate.proxy.HibernateProxy;

public class JsonlibUtil {
	
	/**
	 * <p>
	 * 注册一系列的JsonValueProcessor
	 * </p>
	 * 
	 * @return
	 */
	private JsonConfig getJsonConfig() {
		// Fixed configuration used by getJSONObject when its flag is true: dates and Sets get
		// processors, and Hibernate proxies get no special handling.
		JsonConfig cfg = new JsonConfig();
		
		cfg.registerJsonValueProcessor(java.util.Date.class,new JsonValueProcessorImpl());

		cfg.registerJsonValueProcessor(java.sql.Date.class, new JsonValueProcessorImpl());
		// 屏蔽集合对象
		cfg.registerJsonValueProcessor(java.util.Set.class,new JsonValueProcessorImpl());
		return cfg;
	}
	
	/**
	 * <p>
	 * 注册一系列的JsonValueProcessor
	 * </p>
	 * 
	 * @return
	 */
	private JsonConfig getJsonConfig(boolean isSet, boolean isDate,
			boolean isHibernate) {
		// A new config is built on every call, so the flags from one call never carry into
		// another.
		JsonConfig cfg = new JsonConfig();

		// 序列化时间字段
		if (isDate) {
			cfg.registerJsonValueProcessor(java.util.Date.class,
					new JsonValueProcessorImpl());
			cfg.registerJsonValueProcessor(java.sql.Date.class,
					new JsonValueProcessorImpl());
		}
		// 屏蔽 Set 序列化
		if (isSet) {
			cfg.registerJsonValueProcessor(java.util.Set.class,
					new JsonValueProcessorImpl());
		}
		// 屏蔽 Hibernate延迟加载异常
		if (isHibernate) {
			// Proxies are replaced by the empty object that HibernateJsonBeanProcessor returns, so
			// json-lib never reads their properties.
			cfg.registerJsonBeanProcessor(HibernateProxy.class,
					new HibernateJsonBeanProcessor());
			// The matcher picks which registered bean-processor key applies to a bean's runtime
			// class. The default match by exact class would not pick the HibernateProxy key for a
			// generated proxy class.
			cfg.setJsonBeanProcessorMatcher(new HibernateJsonBeanProcessorMatcher());
		}
		
		return cfg;
	}
	

	private JsonConfig getJsonConfig(boolean isSet, boolean isDate) {
		
		return getJsonConfig(isSet, isDate, false);
	}
	
	/**
	 * @category 从对象中获取json包装对象
	 * 
	 * @param makeJsonForPage
	 *            封装成的Json对象
	 * @return json字符串, 如, {totalProperty:xx, root:[{xx}]}
	 */
	public String getJsonForPage(MakeJsonForPage makeJsonForPage, Boolean boo) {
		// boo is unboxed in getJSONObject, so null throws NullPointerException; true selects the
		// fixed date-and-Set config, which has no proxy handling.
		Map map = new HashMap();
		map.put("totalProperty", makeJsonForPage.getTotalProperty());
		map.put("root", makeJsonForPage.getRoot());
		JSONObject jsonObject = getJSONObject(boo, map);
		return jsonObject.toString();
	}

	public String getJsonForPage(MakeJsonForPage makeJsonForPage,
			Boolean isSet, Boolean isDate, Boolean isHibernate) {
		Map map = new HashMap();
		map.put("totalProperty", makeJsonForPage.getTotalProperty());
		map.put("root", makeJsonForPage.getRoot());

		// The Boolean flags are unboxed into boolean parameters, so a null flag throws
		// NullPointerException.
		JSONObject jsonObject = JSONObject.fromObject(map, getJsonConfig(
				isSet, isDate, isHibernate));
		System.out.println(jsonObject.toString());
		return jsonObject.toString();
	}

	public String getJsonForPage(MakeJsonForPage makeJsonForPage,
			Boolean isSet, Boolean isDate) {
		// Hibernate proxy handling is always on in this overload.
		return getJsonForPage(makeJsonForPage, isSet, isDate, true);
	}

	/**
	 * @category 从List中获取json包装对象
	 *
	 * @return json字符串, 如, {key:[{xx}]}
	 */
	public String getJsonForList(String key, List list, Boolean isSet,
			Boolean isDate, Boolean isHibernate) {
		Map map = new HashMap();
		// The output holds the single given key; for key "items" and a two-element list it has the
		// form {items:[{..},{..}]}.
		map.put(key, list);
		JSONObject jsonObject = JSONObject.fromObject(map, getJsonConfig(isSet,
				isDate, isHibernate));
		return jsonObject.toString();
	}

	/**
	 * @category 从List中获取json对象数组
	 * 
	 * @return json字符串, 如, {root:[{xx}]}
	 */
	public String getJsonForList(List list, Boolean isSet, Boolean isDate, Boolean isHibernate) {
		return getJsonForList("root", list, isSet, isDate, isHibernate);
	}
	
	/**
	 * @category 从List中获取json包装对象
	 * 
	 * @return json字符串, 如, {key:[{xx}]}
	 */
	public String getJsonForList(String key, List list, Boolean isSet, Boolean isDate) {
		Map map = new HashMap();
		map.put(key, list);
		// Unlike the five-argument overload, this one always turns Hibernate proxy handling on.
		JSONObject jsonObject = JSONObject.fromObject(map, getJsonConfig(isSet, isDate, true));
		return jsonObject.toString();
	}

	public String getJsonForList(List list, Boolean isSet, Boolean isDate) {
		return getJsonForList("root", list, isSet, isDate);
	}
	
	/**
	 * 参数为对象或者字符串，内容为json对象
	 * boo：是否使用注册了日期和集合处理器的配置
	 * @param o
	 * @return
	 */
	public JSONObject getJSONObject(Boolean boo,Object o){
		JSONObject jsonObject = null;
		// o may be a bean, a map or JSON text, which fromObject parses; false uses json-lib's
		// default config, with no processors registered.
		if(boo){
			jsonObject = JSONObject.fromObject(o,getJsonConfig());
		}else{
			jsonObject = JSONObject.fromObject(o);
		}
		return jsonObject;
	}
	
	/**
	 * 通过json字符串得到对应的实体对象
	 * boo,是否使用注册了日期和集合处理器的配置
	 * @param json
	 * @param clazz
	 * @return
	 */
	public Object getJson2Bean(String json,Class clazz,Boolean boo){
		JSONObject jsonObject = getJSONObject(boo, json);
		// Date properties convert only through morphers in json-lib's shared registry, such as the
		// one that getJsonObject2Bean registers.
		return JSONObject.toBean(jsonObject, clazz);
	}
	
	 /**
     * 将一个Json数组 转换成一个 JSONObject的迭代对象
     * @param jsonArr
     * @return Iterator<JSONObject>
     */
    public Iterator<JSONObject> getIteratorFromJsonArr(String jsonArr){
    	// jsonArr must be JSON array text. The iterator is typed JSONObject without a check, so an
    	// element that is not an object fails with ClassCastException when it is read.
    	JSONArray jsonArray=JSONArray.fromObject(jsonArr);
    	Iterator<JSONObject> it = jsonArray.iterator();
    	return it;
    }
    
    
    /**
     * 根据传入的单个实体bean对象，转换为json字符串
     * @param bean
     * @return jsonString
     */
    public String getJsonFromSingleBean(Object bean,String[] excludeFields,boolean isSet,boolean isDate){
    	JsonConfig jsonConfig=getJsonConfig(isSet, isDate,true);
    	// LENIENT makes json-lib write an empty object or array where a reference cycle would
    	// repeat, instead of throwing.
    	jsonConfig.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        // Properties with these names are left out of the output.
        jsonConfig.setExcludes(excludeFields);
        JSONObject jsonObject = JSONObject.fromObject(bean,jsonConfig);
    	return jsonObject.toString();
    }
    

	public Object getJsonObject2Bean(JSONObject jsonObject, Class clazz){
		// The morpher registry is static and process-wide, so the date patterns affect every later
		// toBean conversion. An equal DateMorpher is registered only once.
		JSONUtils.getMorpherRegistry().registerMorpher(	
                new DateMorpher(new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}));  
		return JSONObject.toBean(jsonObject, clazz);
	}
	
    public String getJsonForItem(List list, Boolean isSet, Boolean isDate, Boolean isHibernate) {
		Map map = new HashMap();
		map.put("root", list);
		JSONObject jsonObject = JSONObject.fromObject(map, getJsonConfig(isSet,
				isDate, isHibernate));
		return jsonObject.toString();
	}
  
    
    
    /**
     * 将 yyyy-MM-ddTHH:mm:ss 形式日期中的 'T' 替换为空格
     */
    public static String preHandle(String json){
    	// The whole-string test runs first, so JSON without any such date-time is returned as it
    	// is, without copying.
    	if(json.matches(".*[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}.*"))
    	{
    		char[] chars = json.toCharArray();
    		if(chars!=null){
    			for(int i=0;i<chars.length;i++){
	    			// Only a 'T' between a date and a time is replaced. For example,
	    			// "2015-03-04T10:20:30" becomes "2015-03-04 10:20:30".
	    			if(chars[i] == 'T' && i >= 10 && i+9 <= chars.length && json.substring(i-10, i+9).matches("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}"))
	    				chars[i]=' ';
    			}
    			// Only 'T' characters were changed, so the result has the same length as the
    			// input.
    			return new String(chars);
    		}else
    			return json;
    	}
    	else
    		return json;
    }

}
