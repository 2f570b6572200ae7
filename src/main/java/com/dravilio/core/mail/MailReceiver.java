/*
 * Stores the connection settings a receiver needs: host name, port kept as a string with default
 * "110", and an SSL flag. It leaves fetching to subclasses, which return messages as Mail objects.
 */
package com.dravilio.core.mail;

import java.util.List;

/**
 * <p>
 * Description: MailReceiver邮件接收抽象类
 * </p>
 * 
 */
public abstract class MailReceiver {

	String hostName;

	String hostPort = "110";

	/**
	 * 是否启用SSL安全连接
	 */
	boolean ssl;

	/**
	 * Empty at this level, as is login.
	 */
	public void setDebug(boolean debug) {
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setHostPort(String hostPort) {
		this.hostPort = hostPort;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public void login(String userName, String password) {
	}

	public abstract List<Mail> getMailList();

	public abstract Mail getMail();

}
