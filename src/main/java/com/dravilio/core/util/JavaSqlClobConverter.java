package com.dravilio.core.util;

import java.sql.Clob;

import javax.sql.rowset.serial.SerialClob;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * Converter implementation that handles java.sql.Clob objects.
 */


public final class JavaSqlClobConverter implements Converter {
	/**
	 * <p>Construct a <b>Converter</b> that has no default value.</p>
	 */
	public JavaSqlClobConverter() {

		this.defaultValue = null;
		this.useDefault = false;

	}


	/**
	 * <p>Construct a <b>Converter</b> that returns the specified default
	 * value if a conversion cannot be performed.</p>
	 *
	 * @param defaultValue  The default value to be returned
	 */
	public JavaSqlClobConverter(final Object defaultValue) {

		this.defaultValue = defaultValue;
		this.useDefault = true;

	}


	/**
	 * The default value specified to our Constructor, if any.
	 */
	private Object defaultValue = null;


	/**
	 * Specifies whether a default value was specified, and thus should
	 * be returned instead of throwing an exception if conversion fails.
	 */
	private boolean useDefault = true;


	/**
	 * <p>Convert the specified input object into an output object of the
	 * specified type.</p>
	 *
	 * @param type Data type to which this value should be converted
	 * @param value The input value to be converted
	 *
	 * @exception ConversionException if conversion cannot be performed
	 *  successfully
	 */
	public Object convert(Class type, Object value) {

		// Null is never wrapped: with a default configured the default, possibly null, is
		// returned; otherwise this throws.
		if (value == null) {
			if (useDefault) {
				return (defaultValue);
			} else {
				throw new ConversionException("No value specified");
			}
		}

		// A Clob is passed through as the same instance.
		if (value instanceof Clob){
			return value;
		}else{
			try{
				return new SerialClob(value.toString().toCharArray());
			}catch (Exception e){
				// Any failure while building the clob gives the default or a ConversionException
				// wrapping the cause.
				if (useDefault) {
					return (defaultValue);
				} else {
					throw new ConversionException(e);
				}
			}
		}



	}


}
