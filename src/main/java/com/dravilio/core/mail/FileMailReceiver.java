/*
 * Reads stored MIME messages from files and wraps each one as a Mail subtype chosen by its content
 * type: text/plain, text/html or multipart. The constructors only keep the files. Each getMailList
 * call reopens and reparses all of them, using the default session built from system properties. A
 * file that is missing or cannot be parsed is reported on the console and skipped, so the list can
 * be shorter than the file array.
 */
package com.dravilio.core.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;

/**
 * <b>功能说明：从文件系统中接收邮件类<br></b>
 */
public class FileMailReceiver extends MailReceiver{
	/**
	 * 存放邮件的文件数组
	 */
	private File[] mailFiles;
	
	/**
	 * <b>构造函数：接收一个邮件文件。<br></b>
	 *
	 * @param mailFile 存有邮件的文件。
	 */
	public FileMailReceiver(File mailFile)throws FileNotFoundException,MessagingException{
		this.mailFiles = new File[1];
		this.mailFiles[0]=mailFile;
	}
	
	/**
	 * <b>构造函数：接收多个邮件文件。<br></b>
	 *
	 * @param mailFiles 存有邮件的文件数组
	 */
	public FileMailReceiver(File[] mailFiles) throws FileNotFoundException,MessagingException{
		this.mailFiles = mailFiles;
	}
	
	/**
	 * <b>功能说明：获得第一份邮件<br></b>
	 */
	public Mail getMail(){
		// Calls getMailList twice when a mail exists, so every file is read and parsed twice;
		// returns null when no file yields a mail.
		return getMailList().size()>0 ? getMailList().get(0) : null;
	}

	/**
	 * <b>功能说明：获得邮件列表<br></b>
	 */
	public List<Mail> getMailList() {
		List<Mail> mailList = new ArrayList<Mail>();
		Session mailSession = Session.getDefaultInstance(System.getProperties(), null);
		
		for(File mailFile : this.mailFiles){
        	InputStream mailFileInputStream = null;
        	Mail mail;
			try {
				mailFileInputStream = new FileInputStream(mailFile);
				Message msg = new MimeMessage(mailSession,mailFileInputStream);//以IO流的构造参数获得一个msg对象
				//MimeMessage:多功能邮件类，可以实现任何可能实现的内容；
				if(msg.getContentType()!=null){
					// Messages of any other content type, and those without one, are dropped
					// without notice.
					if(msg.isMimeType("text/plain")){
						mail = new TextMail();//创建邮件对象msg以后，用setMessage()进行邮件设置
						mail.setMessage(msg);
						mailList.add(mail);
					}else if(msg.isMimeType("text/html")){
						mail = new HtmlMail();
						mail.setMessage(msg);
						mailList.add(mail);
					}else if(msg.isMimeType("multipart/*")){
						mail = new MultipartMail();
						mail.setMessage(msg);
						mailList.add(mail);
					}
				}
				
				
			} catch (FileNotFoundException e) {
				
				System.out.println("文件没找到，获得邮件失败！");
				e.printStackTrace();
			} catch (MessagingException e) {
				
				System.out.println("获得邮件失败！");
				e.printStackTrace();
			} finally {
				// MimeMessage has read the whole file, so the stream is closed here.
				IOUtils.closeQuietly(mailFileInputStream);
			}
            
			
		}
		return mailList;
	}

}
