/*
 * JUnit tests for JsonlibUtil. Each test builds beans, writes them to a JSON string, parses that
 * string back with json-lib and checks the values. The tests cover paging output with the value
 * processors on and off, Hibernate proxies, excluded properties, parsing JSON into beans with
 * short date forms, iterating an array, and the preHandle rewrite of ISO date strings.
 */
package com.dravilio.core.json;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.sf.json.JSONObject;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.junit.Test;

public class JsonlibUtilTest {

	private final JsonlibUtil util = new JsonlibUtil();

	public static class Row {
		private String name;
		private Date when;
		private Set<String> tags;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Date getWhen() { return when; }
		public void setWhen(Date when) { this.when = when; }
		public Set<String> getTags() { return tags; }
		public void setTags(Set<String> tags) { this.tags = tags; }
	}

	/** Stands for a Hibernate generated proxy: reading it would load it. */
	public static class RowProxy extends Row implements HibernateProxy {
		/**
		 * Both Hibernate methods throw, so a passing test proves that serialization never called
		 * either of them on the proxy.
		 */
		public Object writeReplace() { throw new AssertionError("proxy read"); }
		public LazyInitializer getHibernateLazyInitializer() { throw new AssertionError("proxy read"); }
	}

	/**
	 * The date is built in the default time zone, and the processor formats in that same zone. So
	 * the expected "2016-05-06 07:08:09" holds on any machine.
	 */
	private static Row row() {
		Row row = new Row();
		row.setName("a");
		row.setWhen(new GregorianCalendar(2016, Calendar.MAY, 6, 7, 8, 9).getTime());
		row.setTags(new HashSet<String>(Arrays.asList("x")));
		return row;
	}

	@Test
	public void pageWithProcessorsOnAndOff() {
		MakeJsonForPage page = new MakeJsonForPage();
		page.setTotalProperty(42);
		page.setRoot(Collections.singletonList(row()));

		// With the processors on, the Date comes out as a formatted string and the one-element tag
		// set as an empty array.
		JSONObject on = JSONObject.fromObject(util.getJsonForPage(page, true));
		assertEquals(42, on.getInt("totalProperty"));
		JSONObject r = on.getJSONArray("root").getJSONObject(0);
		assertEquals("2016-05-06 07:08:09", r.getString("when"));
		assertTrue(r.getJSONArray("tags").isEmpty());

		// With the processors off, json-lib writes the Date as a nested bean object, and the set
		// keeps its element "x".
		r = JSONObject.fromObject(util.getJsonForPage(page, false)).getJSONArray("root").getJSONObject(0);
		assertTrue(r.get("when") instanceof JSONObject);
		assertEquals("x", r.getJSONArray("tags").getString(0));
	}

	@Test
	public void hibernateProxyWrittenEmpty() {
		// Only the plain row's properties are written. The proxy at index 1 comes out as an empty
		// object.
		String json = util.getJsonForList(Arrays.asList(row(), new RowProxy()), true, true, true);
		JSONObject root = JSONObject.fromObject(json);
		assertEquals("a", root.getJSONArray("root").getJSONObject(0).getString("name"));
		assertTrue(root.getJSONArray("root").getJSONObject(1).isEmpty());
	}

	@Test
	public void singleBeanExcludesFields() {
		// The excluded "tags" property is absent from the output, while "when" is still formatted.
		JSONObject o = JSONObject.fromObject(util.getJsonFromSingleBean(row(), new String[] { "tags" }, false, true));
		assertEquals("a", o.getString("name"));
		assertEquals("2016-05-06 07:08:09", o.getString("when"));
		assertFalse(o.has("tags"));
	}

	@Test
	public void jsonToBean() {
		// Shorter date forms are accepted: '2016-05-06 07:08' gives 07:08:00, and '2016-05-06'
		// gives midnight of that day.
		Row row = (Row) util.getJsonObject2Bean(JSONObject.fromObject("{name:'b',when:'2016-05-06 07:08'}"), Row.class);
		assertEquals("b", row.getName());
		assertEquals(new GregorianCalendar(2016, Calendar.MAY, 6, 7, 8).getTime(), row.getWhen());
		row = (Row) util.getJsonObject2Bean(JSONObject.fromObject("{when:'2016-05-06'}"), Row.class);
		assertEquals(new GregorianCalendar(2016, Calendar.MAY, 6).getTime(), row.getWhen());

		assertEquals("c", ((Row) util.getJson2Bean("{name:'c'}", Row.class, false)).getName());
	}

	@Test
	public void iteratorOverJsonArray() {
		// The iterator yields the array's objects in their original order and then ends.
		Iterator<JSONObject> it = util.getIteratorFromJsonArr("[{a:1},{a:2}]");
		assertEquals(1, it.next().getInt("a"));
		assertEquals(2, it.next().getInt("a"));
		assertFalse(it.hasNext());
	}

	@Test
	public void preHandleReplacesDateT() {
		// Only a T between a date and a time is replaced by a space. The T in "Time" is left
		// alone.
		assertEquals("{d:'2015-03-04 10:20:30'}", JsonlibUtil.preHandle("{d:'2015-03-04T10:20:30'}"));
		assertEquals("{Time:'x'}", JsonlibUtil.preHandle("{Time:'x'}"));
	}
}
