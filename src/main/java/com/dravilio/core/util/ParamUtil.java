/*
 * Reads servlet request parameters as strings, booleans, numbers and dates, each getter falling
 * back to a default when the parameter is absent. Single-value getters also treat the text "null"
 * as absent, and numeric and date getters treat the empty string as absent too. Array getters fall
 * back only when the parameter is missing entirely. Two-argument overloads pass null, false or
 * zero as the default, and every date getter goes through one format-driven parser.
 */
package com.dravilio.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class ParamUtil
{
	private ParamUtil()
	{
	}

	/**
	 * return the value of String type
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static String getString(HttpServletRequest request, String name)
	{
		return getString(request, name, null);
	}

	public static String getString(HttpServletRequest request, String name, String defaultVal)
	{
		String temp = request.getParameter(name);
		// Only a missing value or the text "null" gives the default; an empty string is returned
		// as is.
		if (temp != null && (!"null".equals(temp)))
		{
			return temp;
		}

		return defaultVal;
	}

	public static String[] getStrings(HttpServletRequest request, String name)
	{
		return getStrings(request, name, null);
	}

	public static String[] getStrings(HttpServletRequest request, String name, String[] defaultVal)
	{
		// getParameterValues returns every value sent under the name, in order, or null when none
		// was sent.
		String[] paramValues = request.getParameterValues(name);
		if (paramValues == null)
		{
			return defaultVal;
		}

		return paramValues;
	}

	public static String[] getSplit(HttpServletRequest request, String name, String split)
	{
		String temp = request.getParameter(name);
		if (temp != null)
		{
			// The separator is a regular expression: with "," the value "1,2,3" gives three
			// strings, while an unescaped "|" splits between every character.
			return temp.split(split);
		}

		return null;
	}

	/**
	 * return the value of boolean type
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static boolean getBoolean(HttpServletRequest request, String name)
	{
		return getBoolean(request, name, false);
	}

	public static boolean getBoolean(HttpServletRequest request, String name, boolean defaultVal)
	{
		String temp = request.getParameter(name);
		// Matching is exact and case-sensitive, so "TRUE", "1" or " yes" all give the default.
		if ("true".equals(temp) || "yes".equals(temp))
		{
			return true;
		}

		if ("false".equals(temp) || "no".equals(temp))
		{
			return false;
		}

		return defaultVal;
	}

	/**
	 * return the value of int type
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static int getInt(HttpServletRequest request, String name)
	{
		return getInt(request, name, 0);
	}

	public static int getInt(HttpServletRequest request, String name, int defaultVal)
	{
		String temp = request.getParameter(name);

		if (temp != null && (!"null".equals(temp)) && (!"".equals(temp)))
		{
			// Values are not trimmed; " 5" or "abc" throws NumberFormatException instead of giving
			// the default.
			return Integer.parseInt(temp);
		}

		return defaultVal;
	}

	public static int[] getInts(HttpServletRequest request, String name)
	{
		return getInts(request, name, null);
	}

	public static int[] getInts(HttpServletRequest request, String name, int[] defaultVal)
	{
		String[] paramValues = request.getParameterValues(name);
		if (paramValues == null)
		{
			return defaultVal;
		}

		int[] values = new int[paramValues.length];

		for (int i = 0; i < paramValues.length; i++)
		{
			// No "null" or empty check here: one empty value among several throws
			// NumberFormatException for the whole call.
			values[i] = Integer.parseInt(paramValues[i]);
		}

		return values;
	}

	/**
	 * return the value of Integer type
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static Integer getInteger(HttpServletRequest request, String name)
	{
		return getInteger(request, name, null);
	}

	public static Integer getInteger(HttpServletRequest request, String name, Integer defaultVal)
	{
		String temp = request.getParameter(name);

		if (temp != null && (!"null".equals(temp)) && (!"".equals(temp)))
		{
			// Like getInt, but returns an Integer, so the default may be null.
			return Integer.valueOf(temp);
		}

		return defaultVal;
	}

	public static Integer[] getIntegers(HttpServletRequest request, String name)
	{
		return getIntegers(request, name, null);
	}

	public static Integer[] getIntegers(HttpServletRequest request, String name, Integer[] defaultVal)
	{
		String[] paramValues = request.getParameterValues(name);
		if (paramValues == null)
		{
			return defaultVal;
		}

		Integer[] values = new Integer[paramValues.length];

		for (int i = 0; i < paramValues.length; i++)
		{
			values[i] = Integer.valueOf(paramValues[i]);
		}

		return values;
	}

	/**
	 * return the value of long type
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static long getLong(HttpServletRequest request, String name)
	{
		return getLong(request, name, 0L);
	}

	public static long getLong(HttpServletRequest request, String name, long defaultVal)
	{
		String temp = request.getParameter(name);

		if (temp != null && (!"null".equals(temp)) && (!"".equals(temp)) )
		{
			// Long.parseLong accepts a leading sign, so "-7" gives -7; a value beyond the long
			// range throws.
			return Long.parseLong(temp);
		}

		return defaultVal;
	}

	public static long[] getLongs(HttpServletRequest request, String name)
	{
		return getLongs(request, name, null);
	}

	public static long[] getLongs(HttpServletRequest request, String name, long[] defaultVal)
	{
		String[] paramValues = request.getParameterValues(name);
		if (paramValues == null)
		{
			return defaultVal;
		}

		long[] values = new long[paramValues.length];

		for (int i = 0; i < paramValues.length; i++)
		{
			values[i] = Long.parseLong(paramValues[i]);
		}

		return values;
	}

	/**
	 * return the value of float type
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static float getFloat(HttpServletRequest request, String name)
	{
		return getFloat(request, name, 0);
	}

	public static float getFloat(HttpServletRequest request, String name, float defaultVal)
	{
		String temp = request.getParameter(name);

		if (temp != null && (!"null".equals(temp)) && (!"".equals(temp)))
		{
			return Float.parseFloat(temp);
		}

		return defaultVal;
	}

	public static float[] getFloats(HttpServletRequest request, String name)
	{
		return getFloats(request, name, null);
	}

	public static float[] getFloats(HttpServletRequest request, String name, float[] defaultVal)
	{
		String[] paramValues = request.getParameterValues(name);
		if (paramValues == null)
		{
			return defaultVal;
		}

		float[] values = new float[paramValues.length];

		for (int i = 0; i < paramValues.length; i++)
		{
			values[i] = Float.parseFloat(paramValues[i]);
		}

		return values;
	}

	/**
	 * return the value of double type
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static double getDouble(HttpServletRequest request, String name)
	{
		return getDouble(request, name, 0D);
	}

	public static double getDouble(HttpServletRequest request, String name, double defaultVal)
	{
		String temp = request.getParameter(name);

		if (temp != null && (!"null".equals(temp)) && (!"".equals(temp)))
		{
			// Double.parseDouble trims surrounding whitespace, so " 2.5" parses here while getInt
			// would throw on the same padding.
			return Double.parseDouble(temp);
		}

		return defaultVal;
	}

	public static double[] getDoubles(HttpServletRequest request, String name)
	{
		return getDoubles(request, name, null);
	}

	public static double[] getDoubles(HttpServletRequest request, String name, double[] defaultVal)
	{
		String[] paramValues = request.getParameterValues(name);
		if (paramValues == null)
		{
			return defaultVal;
		}

		double[] values = new double[paramValues.length];

		for (int i = 0; i < paramValues.length; i++)
		{
			values[i] = Double.parseDouble(paramValues[i]);
		}

		return values;
	}

	/**
	 * Unlike the other getDoubles, a bad element takes the default instead of throwing: values
	 * "1.5" and "x" with default 0 give [1.5, 0.0]. A missing parameter returns null, not the
	 * default.
	 */
	public static double[] getDoubles(HttpServletRequest request, String name, double defaultVal)
	{
		String[] paramValues = request.getParameterValues(name);
		if (paramValues == null)
		{
			return null;
		}

		double[] values = new double[paramValues.length];

		for (int i = 0; i < paramValues.length; i++)
		{
			try
			{
				values[i] = Double.parseDouble(paramValues[i]);
			}
			catch (Exception e)
			{
				values[i] = defaultVal;
			}
		}

		return values;
	}

	public static java.util.Date getDate(HttpServletRequest request, String name)
	{
		return getDate(request, name, null);
	}

	public static java.util.Date getDateTime(HttpServletRequest request, String name)
	{
		return getDateTime(request, name, null);
	}

	public static java.util.Date getDate(HttpServletRequest request, String name, java.util.Date defaultVal)
	{
		// Date only; a value with a time part still parses, since SimpleDateFormat.parse reads
		// from the start and ignores trailing text.
		return getDate(request, name, "yyyy-MM-dd", defaultVal);
	}

	public static java.util.Date getDateTime(HttpServletRequest request, String name, java.util.Date defaultVal)
	{
		// A date-only value fails this pattern and yields the default.
		return getDate(request, name, "yyyy-MM-dd HH:mm:ss", defaultVal);
	}

	public static java.util.Date getDate(HttpServletRequest request, String name, String format, java.util.Date defaultVal)
	{
		String p = request.getParameter(name);

		// A new formatter on each call, since SimpleDateFormat is not thread-safe and requests may
		// run concurrently.
		SimpleDateFormat sf = new SimpleDateFormat(format);

		Date d = defaultVal;

		if (p != null && (!"null".equals(p)) && (!"".equals(p)))
		{
			try
			{
				// The formatter is lenient by default, so an out-of-range field rolls over: month
				// 13 becomes the first month of the following year.
				d = sf.parse(p);
			}
			catch (ParseException e)
			{
				// A parse failure is only logged; d still holds the default.
				e.printStackTrace();
			}
		}

		return d;
	}
	
	/***
	 * 
	 * find str and replace to @symbol by @regex
	 * 
	 * @param str
	 * @param symbol
	 * @param regex
	 * @return
	 */
	public static String replaceBySomeSymbol(String str,String symbol, String regex){
		// Null, empty or whitespace-only input returns null rather than the input.
		if (StringUtils.isNotBlank(str)){
			Pattern p = Pattern.compile(regex);
			// symbol is a replacement string, so $ and backslash in it are special; for example
			// str "a1b22", regex \d+ and symbol "*" give "a*b*".
			return p.matcher(str).replaceAll(symbol);
		}else{
			return null;
		}
	}
}
