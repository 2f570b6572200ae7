/*
 * A Mail whose getMail returns the Apache Commons Email MultiPartEmail created with each instance.
 */
package com.dravilio.core.mail;

import org.apache.commons.mail.MultiPartEmail;

/**
 * <p>
 * Description: MultipartMail复杂邮件实现类(支持HTML)
 * </p>
 * 
 */
public class MultipartMail extends Mail {
	private MultiPartEmail multipartemail = new MultiPartEmail();

	public MultipartMail() {
	}

	@Override
	public Object getMail() {
		return multipartemail;
	}
}
