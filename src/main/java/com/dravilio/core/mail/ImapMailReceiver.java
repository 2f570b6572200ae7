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

/**
 * <b>功能说明：从IMAP Server接收邮件类<br></b>
 */
public class ImapMailReceiver extends MailReceiver{

	/**
	 * 邮件容器
	 */
	private List<Mail> mailList = new ArrayList<Mail>();
	
	/***
	 * 设置JavaMail的环境
	 * 使用系统属性创建默认会话
	 */
	private Properties props = System.getProperties();
	/**
	 * props is the JVM's System properties object itself, so any setProperty on it changes
	 * JVM-wide settings.
	 */
	private Session session = Session.getDefaultInstance(props,null);
	
	/**
	 * javamail中独有的存储邮件的对象store，相当于一个存放邮件的文件夹或者邮箱盒子
	 */
	private Store store;
	
	/**
	 * 上次打开的收件箱，下次获取邮件列表时关闭
	 */
	private Folder folder;
	
	/**
	 * <b>功能说明：设定debug模式<br></b>
	 *
	 * @param debug
	 */
	public void setDebug(boolean debug){
		this.session.setDebug(debug);
	}
	
	/**
	 * <b>功能说明：建立到imap服务器的连接，获得邮箱连接<br></b>
	 *
	 * @param userName
	 * @param password
	 */
	public void login(String userName,String password){
		try{
			
			if(ssl){
				Security.addProvider(new Provider());//添加SSL提供者
				
				final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
				
				//使用SSL,进行一些安全设置
				props.setProperty("mail.imap.socketFactory.class",SSL_FACTORY);
				props.setProperty("mail.imap.socketFactory.fallback","false");
				if(hostPort!=null){
					props.setProperty("mail.imap.port", hostPort);
					props.setProperty("mail.imap.socketFactory.port", hostPort);
				}
				session = Session.getDefaultInstance(props, null);
			}
			//URLname,用于定位JavaMail的主要资源的统一资源定位符(URL)
			// Without a host port, -1 leaves the port to JavaMail's mail.imap.port setting or its default.
			URLName urlname = new URLName("imap",this.hostName,this.hostPort==null ? -1 : Integer.parseInt(this.hostPort),null,userName,password);

			store = session.getStore(urlname);//根据给定协议的提供者(Provider)返回一个实现了该协议的存储对象
			// On failure the exception is thrown to the caller, wrapped in a RuntimeException.
			store.connect();
			
		}catch(NoSuchProviderException e){
			throw new RuntimeException("登录imap邮箱服务器失败！", e);
		}catch(MessagingException e){
			throw new RuntimeException("登录imap邮箱服务器失败！", e);
		}
		
	}

	/**
	 * <b>功能说明：获得收件箱的第一封邮件<br></b>
	 */
	public Mail getMail(){
		return getMailList().size()>0 ? getMailList().get(0) : null;
	}
	
	/**
	 * <b>功能说明：获取收件箱中邮件列表
	 * 首先指定我们需求的收件夹，以只读(read-only)的模式打开，然后通过Folder的getMessages()方法返回该收件箱的所有邮件Message对象组成的数组。<br></b>
	 * 
	 * @return mailList 收件箱中邮件列表
	 */
	public List<Mail> getMailList(){
		// store is null until login has run, so login must be called first.
		mailList = new ArrayList<Mail>();
		try{
			// The inbox opened by the last call is closed, so its mails can no longer be read.
			if(folder!=null && folder.isOpen()){
				folder.close(false);
			}
			//抓取名为INBOX的文件夹，收件箱
			folder = store.getFolder("INBOX");
			
			// READ_ONLY leaves message flags on the server unchanged.
			folder.open(Folder.READ_ONLY);//以只读模式打开此文件夹
			
			//获取此文件夹中的所有Message对象
			Message[] messages = folder.getMessages();
			
			// Messages with no content type or an unlisted MIME type are not added to the list.
			for(Message message : messages){
				
				// 按内容类型封装邮件
				if(message.getContentType()!=null){
					if(message.isMimeType("text/plain")){
						Mail mail = new TextMail();
						mail.setMessage(message);
						mailList.add(mail);
					}else if(message.isMimeType("text/html")){
						Mail mail = new HtmlMail();
						mail.setMessage(message);
						mailList.add(mail);
					}else if(message.isMimeType("multipart/*")){
						Mail mail = new MultipartMail();
						mail.setMessage(message);
						mailList.add(mail);
					}
				}
			}
		}catch(MessagingException e){
			throw new RuntimeException("获得邮件列表失败！", e);
		}
		return mailList;
	}
	
}
