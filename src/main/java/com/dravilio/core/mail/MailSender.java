/*
 * Abstract contract for sending a Mail. Implementations take the mail, host, SSL flag, port and
 * login, then send.
 */
package com.dravilio.core.mail;

/**
 * <p>
 * Description: MailSender邮件发送抽象类
 * </p>
 * 
 */
public abstract class MailSender {
	public abstract void setMail(Mail simpleMail);

	public abstract void login(String userName, String password);

	public abstract void setDebug(boolean debug);

	public abstract void setHostName(String hostname);

	public abstract void setSSL(boolean bool);

	public abstract void setSslSmtpPort(String port);

	public abstract void send();
}
