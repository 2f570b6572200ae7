/*
 * Sends one mail over SMTP through a Commons Email HtmlEmail. setMail must come first, because it
 * replaces the HtmlEmail with the one the mail supplies. Host, SSL, port, debug and login settings
 * therefore go after it, and any made before are lost. setMail copies attachment streams into a
 * fresh temp directory, and send removes that directory after sending.
 */
package com.dravilio.core.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

public class SmtpMailSender extends MailSender
{
	private File tempAttachmentDirectory;

	/**
	 * Null until setMail runs; every other method calls into it.
	 */
	private HtmlEmail appacheHtmlEmail;

	@Override
	public void login(String userName, String password)
	{
		this.appacheHtmlEmail.setAuthentication(userName, password);
	}

	@Override
	public void setDebug(boolean debug)
	{
		this.appacheHtmlEmail.setDebug(debug);
	}

	@Override
	public void setHostName(String hostName)
	{
		this.appacheHtmlEmail.setHostName(hostName);
	}

	@Override
	public void setSSL(boolean ssl)
	{
		this.appacheHtmlEmail.setSSL(ssl);
	}

	@Override
	public void setSslSmtpPort(String sslSmtpPort)
	{
		this.appacheHtmlEmail.setSslSmtpPort(sslSmtpPort);
	}

	@Override
	public void setMail(Mail mail)
	{
		try
		{
			// mail.getMail() must return an HtmlEmail; any other type throws ClassCastException,
			// which the outer catch throws on to the caller.
			this.appacheHtmlEmail = (HtmlEmail) mail.getMail();
			// Without a charset on the mail, the message is encoded as gbk.
			if (mail.getCharset() != null)
				this.appacheHtmlEmail.setCharset(mail.getCharset());
			else
				this.appacheHtmlEmail.setCharset("gbk");
			this.appacheHtmlEmail.setFrom(mail.getSenderAddress(), mail.getSenderName());
			for (String to : mail.getToList())
			{
				this.appacheHtmlEmail.addTo(to);
			}
			for (String cc : mail.getCcList())
			{
				this.appacheHtmlEmail.addCc(cc);
			}
			for (String bcc : mail.getBccList())
			{
				this.appacheHtmlEmail.addBcc(bcc);
			}
			for (String reply : mail.getReplyList())
			{
				this.appacheHtmlEmail.addReplyTo(reply);
			}
			this.appacheHtmlEmail.setSubject(mail.getSubject());
			// Either body may be absent; with both set, the message carries a plain-text and an
			// HTML alternative.
			if (mail.getPlainTextContent() != null)
				this.appacheHtmlEmail.setTextMsg(mail.getPlainTextContent());
			if (mail.getHtmlTextContent() != null)
				this.appacheHtmlEmail.setHtmlMsg(mail.getHtmlTextContent());
			// A new folder under the system temp folder for each setMail, so senders do not share
			// or delete each other's attachment files.
			this.tempAttachmentDirectory = Files.createTempDirectory("coremailTemp").toFile();
			for (MailAttachment mailAttachment : mail.getAttachments())
			{
				EmailAttachment appacheEmailAttachment = new EmailAttachment();
				appacheEmailAttachment.setName(mailAttachment.getFileName());
				appacheEmailAttachment.setDescription(mailAttachment.getDescription());
				InputStream in = mailAttachment.getInputStream();
				// The temp file takes the attachment's file name, so two attachments with the same
				// name write the same file and both carry the contents copied last.
				File tempFile = new File(this.tempAttachmentDirectory, mailAttachment.getFileName());
				OutputStream out = null;
				try
				{
					out = new FileOutputStream(tempFile);
					byte[] data = new byte[4096];
					int len;
					// Copies in 4096-byte chunks until read returns -1 at end of stream.
					while ((len = in.read(data)) != -1)
					{
						out.write(data, 0, len);
					}
					// The path is set and attached only after the whole stream is copied; an
					// IOException is thrown on and setMail fails.
					appacheEmailAttachment.setPath(tempFile.getPath());
					this.appacheHtmlEmail.attach(appacheEmailAttachment);
				}
				catch (IOException e)
				{
					System.out.println("设置附件失败，请检查临时文件系统是否有异常！");
					throw e;
				}
				finally
				{
					// Both streams are closed whether the copy succeeded or not; the attachment's
					// own input stream is consumed and closed here.
					if (in != null)
					{
						in.close();
					}
					if (out != null)
					{
						out.close();
					}
				}

			}
		}
		catch (Exception e)
		{
			System.out.println("设置附件失败!");
			throw new RuntimeException("设置附件失败!", e);
		}
	}

	@Override
	public void send()
	{
		// The sent date is stamped at send time, not when the mail was set.
		this.appacheHtmlEmail.setSentDate(new Date());
		EmailException failure = null;
		try
		{
			this.appacheHtmlEmail.send();
		}
		catch (EmailException e)
		{
			System.out.println("邮件发送失败！");
			failure = e;
		}
		// The temp directory is removed whether or not sending succeeded; a failure is thrown after.
		if (this.tempAttachmentDirectory.exists())
		{
			try
			{
				FileUtils.deleteDirectory(this.tempAttachmentDirectory);
				System.out.println("成功删除附件临时存放目录！");
			}
			catch (IOException e)
			{
				System.out.println("删除附件临时存放目录失败！");
			}
		}
		if (failure != null)
		{
			throw new RuntimeException("邮件发送失败！", failure);
		}
	}
}
