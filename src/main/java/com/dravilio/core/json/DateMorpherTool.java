package com.dravilio.core.json;

import net.sf.ezmorph.ObjectMorpher;
import net.sf.ezmorph.object.DateMorpher;

/**
 * <p>
 * 按给定的日期格式把字符串转换为 java.util.Date，解析交给 ezmorph 的 DateMorpher
 * </p>
 */
public class DateMorpherTool implements ObjectMorpher {

	private DateMorpher dateMorpher;

	public DateMorpherTool(String[] formats) {
		this.dateMorpher = new DateMorpher(formats);
	}

	@Override
	public Object morph(Object value) {
		return dateMorpher.morph(value);
	}

	@Override
	public Class morphsTo() {
		return dateMorpher.morphsTo();
	}

	@Override
	public boolean supports(Class clazz) {
		return dateMorpher.supports(clazz);
	}

}
