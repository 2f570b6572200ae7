/*
 * Registers JavaSqlClobConverter with commons-beanutils for Clob. The test then checks that
 * BeanUtils.setProperty turns a String into a Clob property with the same length and text.
 */
package com.dravilio.core.util;

import static org.junit.Assert.*;

import java.sql.Clob;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class JavaSqlClobConverterTest {

	public static class Doc {
		private Clob body;

		public Clob getBody() { return body; }
		public void setBody(Clob body) { this.body = body; }
	}

	@Test
	public void textLandsInClobProperty() throws Exception {
		// ConvertUtils.register is global, so the converter stays registered for later tests in
		// the same JVM.
		ConvertUtils.register(new JavaSqlClobConverter(), Clob.class);
		for (String text : new String[] { "hello", StringUtils.repeat("x", 300) }) {
			Doc doc = new Doc();
			BeanUtils.setProperty(doc, "body", text);
			assertEquals(text.length(), doc.getBody().length());
			// Clob.getSubString counts from 1, so this reads the whole value, for example 300
			// characters from position 1.
			assertEquals(text, doc.getBody().getSubString(1, text.length()));
		}
	}
}
