/*
 * Holds an outgoing mail's fields set through the setters, and reads an incoming JavaMail Message
 * attached with setMessage. The sender, subject and body getters first return a value that was set
 * or cached in a field. Only while that field is null do they parse the message's headers or MIME
 * parts, and they store what they find. Header text takes one of two paths: it is decoded as MIME
 * encoded words, with gb2312 rewritten to gbk, or its ISO-8859-1 bytes are re-read as GBK.
 * Recipient names and addresses come from the address arrays that getTo, getCc and getBcc cache.
 * Subclasses supply the library mail object through getMail.
 */
package com.dravilio.core.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

/**
 * <p>
 * Description: Mail简单邮件、复杂邮件抽象父类
 * </p>
 * 
 */
public abstract class Mail {
	/**
	 * 匹配被编码过的全角字串正则表达式
	 */
	private static final String REGEX_IS_ENCODED = ".*=\\?.*?[b|B|q|Q]?.*";
	/**
	 * 匹配IP地址正则表达式
	 */
	private static final String REGEX_IS_IP_ADDRESS = ".*[\\(|\\<|\\[ |\\D]([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}).*";

	/**
	 * 编码字符集
	 */
	private String charset;

	/**
	 * 发件人地址（兼容中文全角）
	 */
	private String from;

	/**
	 * 发件人互联网邮件地址对象
	 */
	private InternetAddress fromInternetAddress;

	/**
	 * 发件人名称（兼容中文全角）
	 */
	private String senderName;

	/**
	 * 发件人邮件地址（兼容中文全角）
	 */
	private String senderAddress;

	/**
	 * 收件人
	 */
	private List<String> toList = new ArrayList<String>();

	/**
	 * 抄送
	 */
	private List<String> ccList = new ArrayList<String>();

	/**
	 * 密送
	 */
	private List<String> bccList = new ArrayList<String>();

	/**
	 * 回复
	 */
	private List<String> replyList = new ArrayList<String>();

	/**
	 * 邮件主题（兼容中文全角）
	 */
	private String subject;

	/**
	 * Either set by setPlainTextContent or cached by the first successful search; once it is
	 * non-null, getPlainTextContent returns it without touching the message.
	 */
	private String plainTextContent;

	/**
	 * Same role for HTML. enableInlineAttachmentDisplay also rewrites it in place.
	 */
	private String htmlTextContent;

	/**
	 * 附件列表
	 */
	private List<MailAttachment> attachmentList = new ArrayList<MailAttachment>();

	/**
	 * Filled by getRecipient for TO and read by getReceiverName and getReceiverEmailAddress. While
	 * it is null, those getters fetch the recipients from the message.
	 */
	private Address[] toAddresses;

	/**
	 * Filled by getRecipient for CC.
	 */
	private Address[] ccAddresses;

	/**
	 * Filled by getRecipient for any type that is neither TO nor CC.
	 */
	private Address[] bccAddresses;

	/**
	 * Every read-side getter dereferences this, so setMessage must come first or they throw
	 * NullPointerException. The content getters are the exception: with no message they return
	 * null unless text was set.
	 */
	protected Message msg;

	/**
	 * Package-private, so only classes in this package can attach a message.
	 */
	void setMessage(Message msg) {
		this.msg = msg;
	}

	/**
	 * Returns the library object the subclass builds the mail with; MultipartMail returns its
	 * MultiPartEmail.
	 */
	public abstract Object getMail();

	/**
	 * 设置发件人邮件地址
	 * 
	 * @param senderAddress 发件人邮件地址
	 */
	public void setFrom(String senderAddress) {
		// The name is "" rather than null, so getSenderName returns "" instead of taking the name
		// from the message.
		setFrom(senderAddress, "");
	}

	/**
	 * 设置发件人邮件地址及姓名
	 * 
	 * @param senderAddress 发件人邮件地址
	 * @param senderName 发件人姓名
	 */
	public void setFrom(String senderAddress, String senderName) {
		// With these set, getSenderName and getSenderAddress return them directly; the from field
		// read by getFrom is left untouched.
		this.senderAddress = senderAddress;
		this.senderName = senderName;
	}

	/**
	 * 添加收件人邮件地址
	 * 
	 * @param toAddress 收件人邮件地址
	 */
	public void addTo(String toAddress) {
		// Null or duplicate entries are stored as given. These lists are separate from the message
		// recipients that getTo reads.
		toList.add(toAddress);
	}

	/**
	 * 添加抄送邮件地址
	 * 
	 * @param ccAddress 抄送邮件地址
	 */
	public void addCc(String ccAddress) {
		ccList.add(ccAddress);
	}

	/**
	 * 添加密送邮件地址
	 * 
	 * @param bccAddress 密送邮件地址
	 */
	public void addBCc(String bccAddress) {
		bccList.add(bccAddress);
	}

	/**
	 * 添加回复邮件地址
	 * 
	 * @param replyAddress 回复邮件地址
	 */
	public void addReply(String replyAddress) {
		replyList.add(replyAddress);
	}

	/**
	 * 设置邮件主题
	 * 
	 * @param subject 邮件主题
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * 设置编码字符集
	 * 
	 * @param charset 编码字符集
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * 设置纯文本邮件内容
	 * 
	 * @param plainTextContent 纯文本邮件内容
	 */
	public void setPlainTextContent(String plainTextContent) {
		this.plainTextContent = plainTextContent;
	}

	/**
	 * 设置HTML邮件内容
	 * 
	 * @param htmlTextContent HTML邮件内容
	 */
	public void setHtmlTextContent(String htmlTextContent) {
		this.htmlTextContent = htmlTextContent;
	}

	/**
	 * 添加邮件附件
	 * 
	 * @param attachment 邮件附件
	 */
	public void addAttachment(MailAttachment attachment) {
		attachmentList.add(attachment);
	}

	/**
	 * 获取编码字符集
	 * 
	 * @return 编码字符集
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * 获得邮件的大小
	 * 
	 * @return 邮件的大小
	 */
	public int getSize() throws MessagingException {
		// The size is the message's own figure.
		return msg.getSize();
	}

	/**
	 * 获得邮件发送时间
	 * 
	 * @return 邮件发送时间
	 */
	public Date getSentedDate() throws MessagingException {
		return msg.getSentDate();
	}

	/**
	 * 获得邮件接收时间
	 * 
	 * @return 邮件接收时间
	 */
	public Date getReceivedDate() throws MessagingException {
		return msg.getReceivedDate();
	}

	/**
	 * 获得收件人列表
	 * 
	 * @return 收件人列表
	 */
	public List<String> getToList() {
		// Returns the live list, so changes made by the caller change this mail.
		return toList;
	}

	/**
	 * 获得抄送列表
	 * 
	 * @return 抄送列表
	 */
	public List<String> getCcList() {
		return ccList;
	}

	/**
	 * 获得密送列表
	 * 
	 * @return 密送列表
	 */
	public List<String> getBccList() {
		return bccList;
	}

	/**
	 * 获得回复列表
	 * 
	 * @return 回复列表
	 */
	public List<String> getReplyList() {
		return replyList;
	}

	/**
	 * 获得发件人地址
	 * 
	 * @return 发件人地址
	 */
	public String getFrom() throws MessagingException, UnsupportedEncodingException {
		// Cached after the first parse of the From header.
		if (from != null) {
			return from;
		}
		if (msg.getFrom() != null) {
			// Only the first From address is used.
			Address o = msg.getFrom()[0];
			if (o != null) {
				// 如果是全角，则需要解码
				if (o.toString().matches(REGEX_IS_ENCODED)) {
					// 如果decode类型是gb2312，由于gb2312并非java预设的类型，因此为了方便使用预设的类型decode，我只能这样转码
					if (o.toString().indexOf("gb2312") != -1) {
						// Re-parsing the rewritten text yields an address whose string form names
						// gbk, which decodeText can resolve.
						o = new InternetAddress(o.toString().replaceFirst("gb2312", "gbk"));
					}
					// The decoded text is parsed again so getSenderName and getSenderAddress can
					// take the personal part and the address from it.
					from = MimeUtility.decodeText(o.toString());
					fromInternetAddress = new InternetAddress(from);
					return from;
				}
				// 如果是半角，则直接转码
				else {
					// Each char of an unencoded header is taken as one ISO-8859-1 byte and the
					// bytes are read as GBK, which restores Chinese text that was sent raw.
					from = new String(o.toString().getBytes("iso-8859-1"), "gbk").trim();
					fromInternetAddress = new InternetAddress(from);
					return from;
				}
			}
		}
		// Returned when the message has no From or its first entry is null; nothing is cached, so
		// each call reads the message again.
		return "";
	}

	/**
	 * 获得发件人姓名
	 * 
	 * @return 发件人姓名
	 */
	public String getSenderName() throws UnsupportedEncodingException, MessagingException {
		// A name given through setFrom wins, even "".
		if (senderName != null) {
			return senderName;
		} else {
			if (fromInternetAddress != null) {
				// getPersonal is null when the address has no display name. That null is returned,
				// and the next call looks it up again.
				senderName = fromInternetAddress.getPersonal();
				return senderName;
			}
			// getFrom parses the header into fromInternetAddress, and the recursive call then
			// reads from it.
			String fromStr = getFrom();
			if (!fromStr.equals("")) {
				return getSenderName();
			}
			return "";
		}
	}

	/**
	 * 获得发件人邮件地址
	 * 
	 * @return 发件人邮件地址
	 */
	public String getSenderAddress() throws UnsupportedEncodingException, MessagingException {
		if (senderAddress != null) {
			return senderAddress;
		} else {
			if (fromInternetAddress != null) {
				// Caches the bare address part of the parsed From.
				senderAddress = fromInternetAddress.getAddress();
				return senderAddress;
			}
			// Same route as getSenderName: getFrom fills fromInternetAddress, then the method
			// recurses.
			String fromStr = getFrom();
			if (!fromStr.equals("")) {
				return getSenderAddress();
			}
			return "";
		}
	}

	/**
	 * 获取收件人或抄送或密送地址原始文本
	 * 
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	private String getRecipient(RecipientType recipientType) throws MessagingException, UnsupportedEncodingException {
		// Null when the message has no recipients of this type.
		Address[] addresses = msg.getRecipients(recipientType);
		if (addresses != null) {
			// Caches the array for the name and address getters.
			if (recipientType.equals(RecipientType.TO)) {
				toAddresses = addresses;
			} else if (recipientType.equals(RecipientType.CC)) {
				ccAddresses = addresses;
			} else {
				bccAddresses = addresses;
			}

			// Entries are joined with ","; two addresses give "a,b".
			StringBuilder toSb = new StringBuilder();
			for (int i = 0; i < addresses.length; i++) {
				// 如果是全角，则需要解码
				if (addresses[i].toString().matches(REGEX_IS_ENCODED)) {
					// 如果decode类型是gb2312，由于gb2312并非java预设的类型，因此为了方便使用预设的类型decode，我只能这样转码
					if (addresses[i].toString().indexOf("gb2312") != -1) {
						// Writes into the array just cached in the field, so the name and address
						// getters later see the gbk form.
						addresses[i] = new InternetAddress(addresses[i].toString().replaceFirst("gb2312", "gbk"));
					}
					// Quotes are removed before decoding so a quoted encoded display name is still
					// recognised.
					String addressTemp = MimeUtility.decodeText(addresses[i].toString().replaceAll("\"", ""));
					if (i == 0) {
						toSb.append(addressTemp);
					} else {
						toSb.append("," + addressTemp);
					}
				}
				// 如果是半角，则直接转码
				else {
					// Same ISO-8859-1 to GBK reinterpretation as in getFrom.
					String addressTemp = new String(addresses[i].toString().getBytes("iso-8859-1"), "gbk");
					if (i == 0) {
						toSb.append(addressTemp);
					} else {
						toSb.append("," + addressTemp);
					}
				}
			}
			return toSb.toString().trim();
		}
		// No recipients of this type: the cached field keeps its previous value.
		return "";
	}

	/**
	 * 先调用getRecipient方法取得收件人或抄送或密送地址原始文本
	 * 
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	private String runGetRecipientFirst(RecipientType recipientType) throws UnsupportedEncodingException,
			MessagingException {
		// Callers only test whether this is empty. When it is not, getRecipient runs again for the
		// same type, and that text is returned.
		String recipientStr = getRecipient(recipientType);
		if (!recipientStr.equals("")) {
			if (recipientType.equals(RecipientType.TO)) {
				return getRecipient(recipientType);
			} else if (recipientType.equals(RecipientType.CC)) {
				return getRecipient(recipientType);
			}
			return getRecipient(recipientType);
		}
		return "";
	}

	/**
	 * 获取收件人或抄送或密送名称地址
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws MessagingException
	 */
	private String getRecipientName(Address[] addresses, RecipientType recipientType)
			throws UnsupportedEncodingException, MessagingException {
		// Null until getRecipient has cached this type.
		if (addresses != null) {
			StringBuilder toSb = new StringBuilder();
			for (int i = 0; i < addresses.length; i++) {
				// 如果是全角，则需要解码
				if (addresses[i].toString().matches(REGEX_IS_ENCODED)) {
					// 如果decode类型是gb2312，由于gb2312并非java预设的类型，因此为了方便使用预设的类型decode，我只能这样转码
					if (addresses[i].toString().indexOf("gb2312") != -1) {
						addresses[i] = new InternetAddress(addresses[i].toString().replaceFirst("gb2312", "gbk"));
					}
					String recipientNameTemp = MimeUtility.decodeText(addresses[i].toString()
							.substring(0, addresses[i].toString().lastIndexOf("?=") + 2).replaceAll("\"", ""));
					if (i == 0) {
						toSb.append(recipientNameTemp.replaceAll("\"", ""));
					} else if (!"".equals(recipientNameTemp)) {
						toSb.append("," + recipientNameTemp.replaceAll("\"", ""));
					}
				}
				// 如果是半角，则直接转码
				else {
					String decodedStr = new String(addresses[i].toString().getBytes("iso-8859-1"), "gbk");
					String recipientNameTemp = decodedStr.substring(0, decodedStr.lastIndexOf(" ") + 1);
					if (i == 0) {
						toSb.append(recipientNameTemp.replaceAll("\"", ""));
					} else if (!"".equals(recipientNameTemp)) {
						toSb.append("," + recipientNameTemp.replaceAll("\"", ""));
					}
				}
			}
			return toSb.toString().trim();
		}
		// When the array was never cached, getRecipient fills it first and the names are read
		// from the message's recipients, as later calls read them from the cached array.
		return "".equals(runGetRecipientFirst(recipientType)) ? "" : getRecipientName(msg.getRecipients(recipientType), recipientType);
	}

	/**
	 * 获取收件人或抄送或密送邮件地址
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws MessagingException
	 */
	private String getRecipientEmailAddress(Address[] addresses, RecipientType recipientType)
			throws UnsupportedEncodingException, MessagingException {
		if (addresses != null) {
			StringBuilder toSb = new StringBuilder();
			for (int i = 0; i < addresses.length; i++) {
				// 如果是全角，则需要解码
				if (addresses[i].toString().matches(REGEX_IS_ENCODED)) {
					// 如果decode类型是gb2312，由于gb2312并非java预设的类型，因此为了方便使用预设的类型decode，我只能这样转码
					if (addresses[i].toString().indexOf("gb2312") != -1) {
						addresses[i] = new InternetAddress(addresses[i].toString().replaceFirst("gb2312", "gbk"));
					}
					String recipientAddressTemp = MimeUtility.decodeText(
							addresses[i].toString().substring(addresses[i].toString().lastIndexOf("?=") + 2))
							.replaceAll("[<|>|\"]", "").trim();
					if (i == 0) {
						toSb.append(recipientAddressTemp);
					} else {
						toSb.append("," + recipientAddressTemp);
					}
				}
				// 如果是半角，则直接转码
				else {
					String decodedStr = new String(addresses[i].toString().getBytes("iso-8859-1"), "gbk");
					// Takes the text after the last space. With no space, index -1 + 1 = 0 keeps
					// the whole string, so a bare address passes through.
					String recipientAddressTemp = decodedStr.substring(decodedStr.lastIndexOf(" ") + 1).replaceAll(
							"[<|>|\"]", "").trim();
					if (i == 0) {
						toSb.append(recipientAddressTemp);
					} else {
						toSb.append("," + recipientAddressTemp);
					}
				}
			}
			return toSb.toString().trim();
		}
		// Same fallback as getRecipientName: when nothing is cached, read the message's recipients
		// if there are any.
		return "".equals(runGetRecipientFirst(recipientType)) ? "" : getRecipientEmailAddress(msg.getRecipients(recipientType), recipientType);
	}

	/**
	 * 获得收件人地址
	 * 
	 * @return 收件人地址
	 * @throws UnsupportedEncodingException
	 */
	public String getTo() throws UnsupportedEncodingException, MessagingException {
		// Each call reads the message again and refreshes toAddresses.
		return getRecipient(RecipientType.TO);
	}

	/**
	 * 获得收件人名称
	 * 
	 * @return 收件人名称
	 * @throws UnsupportedEncodingException
	 */
	public String getReceiverName() throws UnsupportedEncodingException, MessagingException {
		// Uses the array from the last getTo; before any getTo it falls back to the message.
		return getRecipientName(toAddresses, RecipientType.TO);
	}

	/**
	 * 获得收件人邮件地址
	 * 
	 * @return 收件人邮件地址
	 * @throws UnsupportedEncodingException
	 */
	public String getReceiverEmailAddress() throws UnsupportedEncodingException, MessagingException {
		return getRecipientEmailAddress(toAddresses, RecipientType.TO);
	}

	/**
	 * 获得抄送地址
	 * 
	 * @return 抄送地址
	 */
	public String getCc() throws MessagingException, UnsupportedEncodingException {
		return getRecipient(RecipientType.CC);
	}

	/**
	 * 获得抄送名称
	 * 
	 * @return 抄送名称
	 */
	public String getCarbonCopyName() throws UnsupportedEncodingException, MessagingException {
		return getRecipientName(ccAddresses, RecipientType.CC);
	}

	/**
	 * 获得抄送邮件地址
	 * 
	 * @return 抄送邮件地址
	 */
	public String getCarbonCopyEmailAddress() throws UnsupportedEncodingException, MessagingException {
		return getRecipientEmailAddress(ccAddresses, RecipientType.CC);
	}

	/**
	 * 获得密送地址
	 * 
	 * @return 密送地址
	 */
	public String getBcc() throws MessagingException, UnsupportedEncodingException {
		return getRecipient(RecipientType.BCC);
	}

	/**	
	 * 获得密送名称
	 * 
	 * @return 密送名称
	 */
	public String getBlindCarbonCopyName() throws UnsupportedEncodingException, MessagingException {
		return getRecipientName(bccAddresses, RecipientType.BCC);
	}

	/**
	 * 获得密送邮件地址
	 * 
	 * @return 密送邮件地址
	 */
	public String getBlindCarbonCopyEmailAddress() throws UnsupportedEncodingException, MessagingException {
		return getRecipientEmailAddress(bccAddresses, RecipientType.BCC);
	}

	/**
	 * 获得第一个发送者的IP
	 * 
	 * @return 第一个发送者的IP
	 */
	public String getSenderIp() throws MessagingException {
		String ipString = "";
		// Received headers are returned in message order. getSenderIp parses the last one and
		// getReceiverIp starts from the first.
		String[] receivedHeaders = msg.getHeader("Received");
		if (receivedHeaders != null && receivedHeaders.length > 0) {
			ipString = getIpFromReceivedHeader(receivedHeaders[receivedHeaders.length - 1]);
		}
		// "" when there is no Received header or the last one holds no IP.
		return ipString.trim();
	}

	/**
	 * 获得收件服务器IP
	 * 
	 * @return 收件服务器IP
	 */
	public String getReceiverIp() throws MessagingException {
		String ipString = "";
		String[] receivedHeaders = msg.getHeader("Received");
		// Headers are scanned from the most recent hop and the first IP found is returned; headers
		// without an IP are skipped.
		if (receivedHeaders != null && receivedHeaders.length > 0) {
			for (int i = 0; i < receivedHeaders.length; i++) {
				ipString = getIpFromReceivedHeader(receivedHeaders[i]);
				if (!"".equals(ipString)) {
					return ipString.trim();
				}
			}
			// Reached only when no header held an IP, so ipString is "".
			return ipString;
		} else {
			return ipString;
		}
	}

	/**
	 * 获得Received头中的IP
	 * 
	 * @param receivedHeader Received头
	 * @return IP，头中没有IP时为空串
	 */
	private String getIpFromReceivedHeader(String receivedHeader) {
		Matcher matcher = Pattern.compile(REGEX_IS_IP_ADDRESS).matcher(receivedHeader.replaceAll("\\s", ""));
		return matcher.matches() ? matcher.group(1) : "";
	}

	/**
	 * 获得邮件的主题
	 * 
	 * @return 邮件的主题
	 */
	public String getSubject() throws UnsupportedEncodingException {
		// A subject from setSubject or an earlier parse is returned as is.
		if (subject != null) {
			return subject;
		} else {
			try {
				Header subjectHeader = null;
				// Takes the first header whose name is exactly "Subject", compared
				// case-sensitively.
				Enumeration<Header> e = msg.getAllHeaders();
				while (e.hasMoreElements()) {
					Header header = e.nextElement();
					if ("Subject".equals(header.getName())) {
						subjectHeader = header;
						break;
					}
				}
				// 没有主题头则直接返回空串
				if (subjectHeader == null) {
					return "";
				}
				String subjectTemp = subjectHeader.getValue();
				// Removes the folding whitespace between encoded words so they can be merged
				// below. An unencoded subject is read again from the header, only unfolded.
				subjectTemp = subjectTemp.replaceAll("\\s", "");
				// 如果是全角，则需要解码
				if (subjectTemp.matches(REGEX_IS_ENCODED)) {
					// Deletes each boundary "?==?charset?X?" between adjacent encoded words so
					// they decode as one. For example "=?gbk?B?AAA?==?gbk?B?BBB?=" becomes
					// "=?gbk?B?AAABBB?=".
					if (subjectTemp.matches(".*\\?==\\?.*\\?[q|Q|b|B]\\?.*")) {
						subjectTemp = subjectTemp.replaceAll("\\?==\\?.*?\\?[q|Q|b|B]\\?", "");
					}
					// 如果decode类型是gb2312，由于gb2312并非java预设的类型，因此为了方便使用预设的类型decode，我只能这样转码
					if (subjectTemp.indexOf("gb2312") != -1) {
						// replaceFirst changes one occurrence; after the merge above, one charset
						// label normally remains.
						subjectTemp = subjectTemp.replaceFirst("gb2312", "gbk");
					}
					subject = MimeUtility.decodeText(subjectTemp).trim();
					return subject;
				}
				// 如果是半角，则直接转码
				else {
					// Unfolding joins the header's continuation lines before the GBK
					// reinterpretation.
					subject = new String(MimeUtility.unfold(subjectHeader.getValue()).getBytes("iso-8859-1"), "gbk").trim();
					return subject;
				}
			} catch (MessagingException e) {
				// A header read failure is printed and "" is returned; nothing is cached, so the
				// next call tries again.
				System.out.println("解析邮件主题出错！");
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * 获得内容类型头中的字符集
	 * 
	 * @param contentType 内容类型
	 * @return 字符集
	 */
	private String getCharsetFromContentType(String contentType) {
		StringBuilder charsetFromContentType = new StringBuilder();
		// Quotes and whitespace are dropped, then the text between "charset=" and the next ";" is
		// kept with its case. For example `text/plain; charset="GB2312"; format=flowed` gives
		// "GB2312". With no charset the result is "".
		String contentTypeTemp = contentType.replaceAll("[\"|\\s]", "");

		if (contentTypeTemp.toLowerCase().indexOf("charset=") != -1) {
			String charsetTemp = contentTypeTemp.substring(contentTypeTemp.toLowerCase().indexOf("charset=") + 8);
			if (charsetTemp != null) {
				if (charsetTemp.indexOf(";") != -1) {
					charsetFromContentType.append(charsetTemp.substring(0, charsetTemp.indexOf(";")));
				} else {
					charsetFromContentType.append(charsetTemp);
				}
			}
		}
		return charsetFromContentType.toString();
	}

	/**
	 * 检查是否是错误的代码转换
	 * 
	 * @param content 内容
	 * @return 是否是错误的代码转换
	 */
	private boolean checkIsWrongCode(String content) {
		// Two "??" runs, with whitespace ignored, mark text whose characters failed to map:
		// "a??b??" is true and "a??b" is false.
		if (content != null && content.replaceAll("\\s", "").matches(".*\\?\\?.*\\?\\?.*")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得正确编码后的内容，用于处理纯文本和HTML格式的内容
	 * 
	 * @param part Part
	 * @param charset 编码字符集
	 * @return 编码后的内容
	 */
	private String getDecodedContent(Part part, String charset) throws UnsupportedEncodingException, IOException,
			MessagingException {
		// 如果decode类型是gb2312，由于gb2312并非java预设的类型，因此为了方便使用预设的类型decode，我只能这样转码
		if ("gb2312".equalsIgnoreCase(charset)) {
			// The charset in the part's own Content-Type is replaced so that getContent decodes
			// with gbk.
			part.setHeader("Content-Type", part.getContentType().replace(charset, "gbk"));
		}
		// 处理编码没指定的邮件
		if ("".equals(charset)) {
			// With no declared charset, the content is reinterpreted from ISO-8859-1 bytes as GBK.
			return new String(part.getContent().toString().getBytes("iso-8859-1"), "gbk").trim();
		}
		String decodedContent = part.getContent().toString();
		// 如果不正确的转换导致乱码出现，则使用gbk转换再试试看
		if (checkIsWrongCode(decodedContent)) {
			// The GBK retry is kept only when it no longer shows the "??" pattern; otherwise the
			// first decoding is returned.
			if (!checkIsWrongCode(new String(decodedContent.getBytes("iso-8859-1"), "gbk"))) {
				return new String(decodedContent.getBytes("iso-8859-1"), "gbk").trim();
			}
		}
		return decodedContent;
	}

	/**
	 * 获得邮件文本内容
	 * 
	 * @return 邮件内容
	 */
	public String getPlainTextContent() throws MessagingException, IOException {
		return getPlainTextContent(this.msg);
	}

	/**
	 * 获得邮件文本内容
	 * 
	 * @param partIn Part
	 * @return 邮件内容
	 */
	private String getPlainTextContent(Part partIn) throws IOException, MessagingException {
		Part part = partIn;
		String charset = "";
		try {
			// 如果树状结构上这一层有文本，则直接返回
			if (plainTextContent != null) {
				return plainTextContent;
			}
			// 如果为空，说明单前分支节点无文本
			if (part == null) {
				// A null part can only be the top-level message, when no message was attached.
				return null;
			}
			// Searches depth-first for the first text/plain part and caches its decoded text.
			if (part != null && part.isMimeType("text/plain")) {
				// 获得编码字符集
				charset = getCharsetFromContentType(part.getContentType());
				plainTextContent = getDecodedContent(part, charset);
				return plainTextContent;
			} else if (part.isMimeType("multipart/*")) {
				Multipart multipart = (Multipart) part.getContent();
				int n = multipart.getCount();
				for (int i = 0; i < n; i++) {
					part = multipart.getBodyPart(i);
					// 获得编码字符集
					charset = getCharsetFromContentType(part.getContentType());
					// 如果文本存在，不再找多文本
					if (part.isMimeType("text/plain")) {
						plainTextContent = getDecodedContent(part, charset);
						return plainTextContent;
					} else if (part.isMimeType("multipart/*")) {
						// The nested result is returned even when null, so a text/plain part after
						// a nested multipart is never examined.
						return getPlainTextContent(part);
					}
				}
			}
			// No text/plain part found; null is returned and nothing is cached.
			return null;
		} catch (Exception e) {
			System.out.println("从邮件获得文本格式的邮件内容失败！");
			System.out.println("出错原因:" + e.getMessage());
			// On any exception, the raw stream of the part examined at that moment, either the
			// message or the current child, is decoded with the charset found so far.
			InputStream in = part.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				// A one-byte buffer copies the stream byte by byte.
				byte[] dataTemp = new byte[1];
				while (in.read(dataTemp) != -1) {
					data.write(dataTemp[0]);
				}
				plainTextContent = new String(data.toByteArray(), charset);
				return plainTextContent;
			} catch (IOException e1) {
				System.out.println("从邮件原始输入流获得文本格式的邮件内容失败！");
				System.out.println("出错原因:" + e1.getMessage());
				// Bytes read before the IOException are still turned into the content.
				plainTextContent = new String(data.toByteArray(), charset);
				System.out.println("从已经正确解析的字节数组构造字符串获得成功，并以此字符串作为内容返回！");
				return plainTextContent;
			} finally {
				// Runs on both the success and the IOException path.
				in.close();
			}
		}
	}

	/**
	 * 获得邮件HTML内容
	 * 
	 * @return 邮件内容
	 */
	public String getHtmlTextContent() throws MessagingException, IOException {
		return getHtmlTextContent(this.msg);
	}

	/**
	 * 获得邮件HTML内容
	 * 
	 * @param partIn Part
	 * @return 邮件内容
	 */
	private String getHtmlTextContent(Part partIn) throws IOException, MessagingException {
		// Same depth-first search and fallback as the plain-text version, matching text/html.
		Part part = partIn;
		String charset = "";
		try {
			// 如果树状结构上这一层有文本，则直接返回
			if (htmlTextContent != null) {
				return htmlTextContent;
			}
			// 如果为空，说明单前分支节点无文本
			if (part == null) {
				return null;
			}
			if (part != null && part.isMimeType("text/html")) {
				// 获得编码字符集
				charset = getCharsetFromContentType(part.getContentType());
				htmlTextContent = getDecodedContent(part, charset);
				return htmlTextContent;
			} else if (part.isMimeType("multipart/*")) {
				Multipart multipart = (Multipart) part.getContent();
				int n = multipart.getCount();
				for (int i = 0; i < n; i++) {
					part = multipart.getBodyPart(i);
					// 如果文本存在，不再找多文本
					if (part.isMimeType("text/html")) {
						// 获得编码字符集
						charset = getCharsetFromContentType(part.getContentType());
						htmlTextContent = getDecodedContent(part, charset);
						return htmlTextContent;
					} else if (part.isMimeType("multipart/*")) {
						// As in the plain-text search, a nested multipart's result ends the loop
						// even when it is null.
						return getHtmlTextContent(part);
					}
				}
			}
			return null;
		} catch (Exception e) {
			System.out.println("从邮件获得html格式的邮件内容失败！");
			System.out.println("出错原因:" + e.getMessage());
			InputStream in = part.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				byte[] dataTemp = new byte[1];
				while (in.read(dataTemp) != -1) {
					data.write(dataTemp[0]);
				}
				htmlTextContent = new String(data.toByteArray(), charset);
				return htmlTextContent;
			} catch (IOException e1) {
				System.out.println("从邮件原始输入流获得html格式的邮件内容失败！");
				htmlTextContent = new String(data.toByteArray(), charset);
				System.out.println("从已经正确解析的字节数组构造字符串获得成功，并以此字符串作为内容返回！");
				return htmlTextContent;
			} finally {
				in.close();
			}
		}

	}

	/**
	 * 获得附件信息
	 * 
	 * @return 附件信息
	 */
	public List<MailAttachment> getAttachments() throws UnsupportedEncodingException, MessagingException, IOException {
		// Starts from a copy of the attachments added through addAttachment, so the stored list is
		// never changed here.
		List<MailAttachment> attachments = new ArrayList<MailAttachment>(attachmentList);
		if (msg != null && msg.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) msg.getContent();
			int n = mp.getCount();
			// Only top-level body parts are examined. Each call builds a new list: the entries added
			// with addAttachment, then the message's attachments.
			for (int i = 0; i < n; i++) {
				// 获得邮件中的附件
				Part part = mp.getBodyPart(i);
				String disposition = part.getDisposition();
				// 如果是普通附件或有Content-ID头的附件（内嵌附件，如网页邮件）
				if ((disposition != null && (disposition.equals(Part.ATTACHMENT) || disposition
						.equals(Part.INLINE))) || part.getHeader("Content-ID") != null) {
					// A part qualifies through an attachment or inline disposition, or through any
					// Content-ID header.
					MailAttachment attachment = new MailAttachment();
					attachment.setDisposition(disposition);
					String[] content_ids = part.getHeader("Content-ID");
					if (content_ids != null && content_ids.length > 0) {
						// A Content-ID makes the attachment inline whatever its disposition, and
						// the first id value is stored as it appears in the header.
						attachment.setDisposition(Part.INLINE);
						attachment.setInlineAttachmentId(content_ids[0]);
					}
					// Encoded file names are decoded; plain ones are reinterpreted as GBK, and a
					// missing name becomes "".
					if (part.getFileName() != null && part.getFileName().matches(REGEX_IS_ENCODED)) {
						attachment.setFileName(MimeUtility.decodeText(part.getFileName()));
					} else if (part.getFileName() != null) {
						attachment.setFileName(new String(part.getFileName().getBytes("iso-8859-1"), "gbk"));
					} else {
						attachment.setFileName("");
					}
					// The part's stream is handed over, along with its size, which JavaMail
					// reports as -1 when it is unknown.
					attachment.setInputStream(part.getInputStream());
					attachment.setSize(part.getSize());
					attachments.add(attachment);
				}
			}
		}
		return attachments;
	}

	/**
	 * 内嵌附件显示功能
	 * 
	 * @param originalAttachmentId 原始附件Id
	 * @param displayUrl 显示Url
	 */
	public void enableInlineAttachmentDisplay(String originalAttachmentId, String displayUrl) throws MessagingException,
			IOException {
		// Loads and caches the HTML first. Each later call rewrites the cached text that earlier
		// calls already changed.
		htmlTextContent = getHtmlTextContent();
		if (htmlTextContent != null && originalAttachmentId != null) {
			// The id loses its angle brackets, so "<img1>" replaces "cid:img1". Both are taken
			// literally.
			htmlTextContent = htmlTextContent.replace("cid:" + originalAttachmentId.replaceAll("[<|>]", ""),
					displayUrl);
		}
	}
}
