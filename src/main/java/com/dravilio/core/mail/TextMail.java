/*
 * Mail backed by a plain-text Commons Email SimpleEmail, created with each instance.
 */
package com.dravilio.core.mail;

import org.apache.commons.mail.SimpleEmail;

public class TextMail extends Mail
{
	private SimpleEmail appacheCommonsSimpleEmail = new SimpleEmail();

	@Override
	public Object getMail()
	{
		return appacheCommonsSimpleEmail;
	}
}
