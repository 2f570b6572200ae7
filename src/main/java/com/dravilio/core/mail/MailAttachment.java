/*
 * Plain bean describing one mail attachment, with no checks or defaults beyond Java's. The readers
 * fill it from received mail, and the senders read its file name and stream.
 */
package com.dravilio.core.mail;

import java.io.InputStream;

/**
 * <p>
 * Description: 邮件附件
 * </p>
 * 
 */
public class MailAttachment {
	/**
	 * 附件的处置方式（attachment 或 inline）
	 */
	private String disposition;

	/**
	 * 内嵌附件Id（Content-ID）
	 */
	private String inlineAttachmentId;

	/**
	 * 附件文件名
	 */
	private String fileName;

	/**
	 * 附件描述
	 */
	private String description;

	/**
	 * 附件内容输入流
	 */
	private InputStream inputStream;

	/**
	 * 附件大小
	 */
	private int size;

	public String getDisposition() {
		return disposition;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	/**
	 * When read from received mail, the Content-ID keeps its angle brackets, for example "<img1>".
	 * Mail.enableInlineAttachmentDisplay takes it in that same form.
	 */
	public String getInlineAttachmentId() {
		return inlineAttachmentId;
	}

	public void setInlineAttachmentId(String inlineAttachmentId) {
		this.inlineAttachmentId = inlineAttachmentId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The stream is stored as given, and nothing in this class reads or closes it. Whoever reads
	 * it first consumes it.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * Size stays 0 unless a setter call gives another value.
	 */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
