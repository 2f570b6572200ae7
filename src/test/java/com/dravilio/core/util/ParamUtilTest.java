/*
 * Tests ParamUtil's request-parameter readers on a Spring MockHttpServletRequest: typed getters
 * with defaults, yes/no booleans, arrays, dates, splitting and pattern replacement.
 */
package com.dravilio.core.util;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ParamUtilTest {

	/**
	 * JUnit makes a new instance per test, so each test starts with an empty request.
	 */
	private final MockHttpServletRequest request = new MockHttpServletRequest();

	@Test
	public void typedGetterParsesOrFallsBack() {
		request.addParameter("n", "42");
		request.addParameter("nul", "null");
		request.addParameter("empty", "");
		assertEquals(42, ParamUtil.getInt(request, "n", 7));
		assertEquals(7, ParamUtil.getInt(request, "missing", 7));
		// The literal "null" and the empty string are treated like a missing parameter, so the
		// default 7 is returned.
		assertEquals(7, ParamUtil.getInt(request, "nul", 7));
		assertEquals(7, ParamUtil.getInt(request, "empty", 7));
	}

	/**
	 * Without a default, a value that is not a number throws instead of falling back.
	 */
	@Test(expected = NumberFormatException.class)
	public void nonNumberThrows() {
		request.addParameter("n", "abc");
		ParamUtil.getLong(request, "n");
	}

	@Test
	public void booleanYesNo() {
		request.addParameter("y", "yes");
		request.addParameter("n", "no");
		request.addParameter("other", "1");
		assertTrue(ParamUtil.getBoolean(request, "y", false));
		assertFalse(ParamUtil.getBoolean(request, "n", true));
		assertTrue(ParamUtil.getBoolean(request, "other", true));
	}

	@Test
	public void arrays() {
		request.addParameter("ids", "1", "2", "3");
		request.addParameter("d", "1.5", "x");
		assertArrayEquals(new int[] { 1, 2, 3 }, ParamUtil.getInts(request, "ids"));
		// Each element falls back on its own: "1.5" parses and "x" becomes -1. A missing parameter
		// gives null, not an empty array.
		assertArrayEquals(new double[] { 1.5, -1 }, ParamUtil.getDoubles(request, "d", -1d), 0);
		assertNull(ParamUtil.getDoubles(request, "missing", -1d));
	}

	@Test
	public void dates() throws Exception {
		request.addParameter("day", "2016-05-06");
		request.addParameter("at", "2016-05-06 07:08:09");
		request.addParameter("bad", "May 6");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2016-05-06"), ParamUtil.getDate(request, "day"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-05-06 07:08:09"),
				ParamUtil.getDateTime(request, "at"));
		Date fallback = new Date(0);
		// An unparseable date returns the very fallback object passed in, which assertSame checks.
		assertSame(fallback, ParamUtil.getDateTime(request, "bad", fallback));
	}

	@Test
	public void splitAndReplace() {
		request.addParameter("tags", "a,b,,c");
		// The empty piece between the two commas is kept, so "a,b,,c" gives four elements.
		assertArrayEquals(new String[] { "a", "b", "", "c" }, ParamUtil.getSplit(request, "tags", ","));
		assertNull(ParamUtil.getSplit(request, "missing", ","));
		// A run of whitespace becomes a single "-". Input that is only whitespace gives null.
		assertEquals("a-b-c", ParamUtil.replaceBySomeSymbol("a b  c", "-", "\\s+"));
		assertNull(ParamUtil.replaceBySomeSymbol(" ", "-", "\\s+"));
	}
}
