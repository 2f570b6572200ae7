/*
 * Chooses which registered json-lib bean processor serializes a class. Any class implementing
 * HibernateProxy is mapped to the HibernateProxy key even when the set holds no entry for it; all
 * other classes go to json-lib's default matcher.
 */
package com.dravilio.core.json;

import java.util.Set;

import net.sf.json.processors.JsonBeanProcessorMatcher;

import org.hibernate.proxy.HibernateProxy;

/**
 * <p>
 * Hibernate 生成的代理类（实现 HibernateProxy 的子类）匹配 HibernateProxy 注册的处理器，
 * 其它类按 json-lib 默认方式匹配
 * </p>
 */
public class HibernateJsonBeanProcessorMatcher extends JsonBeanProcessorMatcher {

	@Override
	public Object getMatch(Class target, Set set) {
		if (target != null && HibernateProxy.class.isAssignableFrom(target)) {
			return HibernateProxy.class;
		}
		return DEFAULT.getMatch(target, set);
	}

}
