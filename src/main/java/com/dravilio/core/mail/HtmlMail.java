/*
 * Mail subtype for HTML messages, whose getMail returns the commons-email HtmlEmail it creates and
 * keeps.
 */
package com.dravilio.core.mail;

import org.apache.commons.mail.HtmlEmail;

/**
 * <b>功能说明：HTML邮件类,继承Mail<br></b>
 */
public class HtmlMail extends Mail{

	/**
	 * apache的HTMLEMail类
	 */
	private HtmlEmail apacheHtmlMail = new HtmlEmail();
	
	/**
	 * <b>功能说明：获取apache的HTMLEMail类<br></b>
	 */
	public Object getMail(){
		return this.apacheHtmlMail;
	}
}
