/*
 * Reads the POP3 inbox and wraps each message as a text, HTML or multipart mail, chosen by its
 * MIME type. login must run first, because it builds and connects the store from the inherited
 * host, port and SSL settings. getMailList then opens that store's INBOX and closes the folder
 * opened by the previous listing. getMail takes the first entry of a fresh listing.
 */
package com.dravilio.core.mail;

import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

public class Pop3MailReceiver extends MailReceiver
{

	private List<Mail> mailList = new ArrayList<Mail>();

	/**
	 * System.getProperties returns the JVM-wide properties object, so the SSL settings written in
	 * login apply to the whole process.
	 */
	private Properties props = System.getProperties();

	private Session session = Session.getDefaultInstance(props, null);

	private Store store;

	/**
	 * The inbox opened by the last getMailList, closed by the next one.
	 */
	private Folder folder;

	@Override
	public void setDebug(boolean debug)
	{
		this.session.setDebug(debug);
	}

	@Override
	public void login(String userName, String password)
	{
		try
		{
			if (ssl)
			{
				// Registers the JSSE provider so the SSL socket factory named below can be built.
				Security.addProvider(new Provider());
				final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

				props.setProperty("mail.pop3.socketFactory.class", SSL_FACTORY);
				// With fallback off, a failed SSL connect throws instead of retrying over a plain
				// socket.
				props.setProperty("mail.pop3.socketFactory.fallback", "false");
				if (hostPort != null)
				{
					props.setProperty("mail.pop3.port", hostPort);
					props.setProperty("mail.pop3.socketFactory.port", hostPort);
				}
				session = Session.getDefaultInstance(props, null);
			}

			// Without a host port, -1 leaves the port to JavaMail's mail.pop3.port setting or its
			// default.
			URLName urlname = new URLName("pop3", this.hostName, this.hostPort == null ? -1 : Integer.parseInt(this.hostPort), null, userName,
					password);
			store = session.getStore(urlname);
			// Connects with the user name and password carried in the URL name; a bad host, port
			// or login surfaces as MessagingException.
			store.connect();
		}
		catch (NoSuchProviderException e)
		{
			System.out.println("登录pop3邮箱服务器失败！");
			throw new RuntimeException("登录pop3邮箱服务器失败！", e);
		}
		catch (MessagingException e)
		{
			System.out.println("登录pop3邮箱服务器失败！");
			throw new RuntimeException("登录pop3邮箱服务器失败！", e);
		}
	}

	@Override
	public Mail getMail()
	{
		return this.getMailList().size() > 0 ? this.getMailList().get(0) : null;
	}

	@Override
	public List<Mail> getMailList()
	{
		// Folder: INBOX
		// This typically means that INBOX is the standard mail box.
		this.mailList = new ArrayList<Mail>();
		try
		{
			// The inbox opened by the last call is closed, so its mails can no longer be read.
			if (folder != null && folder.isOpen())
			{
				folder.close(false);
			}
			folder = store.getFolder("INBOX");
			// Read-only, so messages are listed without being deleted or flagged on the server.
			folder.open(Folder.READ_ONLY);
			Message message[] = folder.getMessages();
			for (Message m : message)
			{
				// Messages with no content type are skipped, as are types outside the three below,
				// so the list can be shorter than the inbox.
				if (null == m.getContentType())
				{
					continue;
				}
				if (m.isMimeType("text/plain"))// 纯文本文件，无附件
				{
					Mail mail = new TextMail();
					mail.setMessage(m);
					this.mailList.add(mail);
				}
				else if (m.isMimeType("text/html"))// 有HTML内容，但仍无附件
				{
					Mail mail = new HtmlMail();
					mail.setMessage(m);
					this.mailList.add(mail);
				}
				else if (m.isMimeType("multipart/*"))// 含有附件
				{
					Mail mail = new MultipartMail();
					mail.setMessage(m);
					this.mailList.add(mail);
				}
			}
		}
		catch (MessagingException e)
		{
			System.out.println("获得邮件列表失败！");
			throw new RuntimeException("获得邮件列表失败！", e);
		}
		return this.mailList;
	}

}
