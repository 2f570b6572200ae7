/*
 * Integration tests for the mail package against GreenMail, an in-process mail server. One server
 * runs for the whole class with SMTP, POP3, POP3S, IMAP and IMAPS and a single user, bob. The
 * inbox is purged before each test, and POP3/IMAP port and socket-factory properties are removed
 * after it. Raw messages held as constants are delivered straight into the mailbox and read back
 * through Pop3MailReceiver, ImapMailReceiver and FileMailReceiver. Sending goes through
 * SmtpMailSender and is checked against GreenMail's received messages.
 */
package com.dravilio.core.mail;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import javax.mail.Message.RecipientType;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.apache.commons.mail.HtmlEmail;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MailTest {

	/**
	 * The TEXT message is a single text/plain part. The HTML message's subject is three RFC 2047
	 * encoded words, and the receive test checks them decoded and joined.
	 */
	private static final String TEXT = "Subject: Plain note\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nhello text\r\n";
	private static final String HTML = "Subject: =?UTF-8?Q?=E4=BD=A0=E5=A5=BD?= =?UTF-8?Q?_world?= =?UTF-8?Q?_report?=\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n<p>hello html</p>\r\n";
	private static final String MULTI = "Received: by in.example.org; Mon, 2 Jan 2017 10:00:01 +0000\r\nReceived: from mx.example.org ([10.1.1.2]) by in.example.org; Mon, 2 Jan 2017 10:00:00 +0000\r\n"
			+ "Received: from client.example.org ([192.168.7.9]) by mx.example.org; Mon, 2 Jan 2017 09:59:00 +0000\r\n"
			+ "From: Alice Sender <alice@example.org>\r\nTo: Bob Smith <bob@example.org>,carol@example.org\r\n"
			+ "Cc: Dave Jones <dave@example.org>\r\nSubject: Quarterly report\r\nMIME-Version: 1.0\r\n"
			+ "Content-Type: multipart/mixed; boundary=\"m\"\r\n\r\n--m\r\nContent-Type: multipart/alternative; boundary=\"a\"\r\n\r\n"
			+ "--a\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nhello multi\r\n"
			+ "--a\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n<img src=\"cid:img1\">\r\n--a--\r\n"
			+ "--m\r\nContent-Type: image/png\r\nContent-ID: <img1>\r\nContent-Transfer-Encoding: base64\r\n\r\niVBORw==\r\n"
			+ "--m\r\nContent-Type: text/csv; name=\"q3.csv\"\r\nContent-Disposition: attachment; filename=\"q3.csv\"\r\n\r\nregion,total\r\n--m--\r\n";
	/**
	 * This message has a plain-text alternative but no HTML part, plus one CSV attachment. It is
	 * used to check that the HTML content then reads as null.
	 */
	private static final String TEXT_WITH_ATTACHMENT = "Content-Type: multipart/mixed; boundary=\"m\"\r\n\r\n"
			+ "--m\r\nContent-Type: multipart/alternative; boundary=\"a\"\r\n\r\n--a\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nonly text\r\n--a--\r\n"
			+ "--m\r\nContent-Type: text/csv\r\nContent-Disposition: attachment; filename=\"a.csv\"\r\n\r\nx\r\n--m--\r\n";

	private static GreenMail greenMail;

	private static GreenMailUser bob;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServers() throws Exception {
		// Copies GreenMail's bundled keystore out of its jar and makes it the JVM trust store, so
		// SSL logins to POP3S and IMAPS accept GreenMail's certificate.
		File trustStore = new File("greenmail.p12");
		try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
			Files.copy(in, trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// the receivers' default session must be made over the system properties before GreenMail's
		new Pop3MailReceiver();
		greenMail = new GreenMail(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.POP3, ServerSetupTest.POP3S,
				ServerSetupTest.IMAP, ServerSetupTest.IMAPS });
		greenMail.start();
		bob = greenMail.setUser("bob@example.org", "bob", "secret");
	}

	@AfterClass
	public static void stopServers() {
		greenMail.stop();
	}

	@Before
	public void emptyInbox() throws Exception {
		// Each test then sees only its own messages, and the exact counts asserted (3, 5, 0)
		// depend on this.
		greenMail.purgeEmailFromAllMailboxes();
	}

	@After
	public void dropSslSettings() {
		// Clears mail.pop3.* and mail.imap.* port and socket-factory settings, including
		// mail.imap.port set by receivesOverPop3AndImap. Otherwise a value left in one test would
		// steer the next test's connections.
		for (String protocol : new String[] { "pop3", "imap" }) {
			for (String key : new String[] { "port", "socketFactory.class", "socketFactory.fallback", "socketFactory.port" }) {
				System.getProperties().remove("mail." + protocol + "." + key);
			}
		}
	}

	private static MimeMessage message(String raw) throws Exception {
		// Parses a raw message string into a MimeMessage so it can be delivered straight into
		// bob's mailbox.
		return new MimeMessage(Session.getInstance(System.getProperties()), new ByteArrayInputStream(raw.getBytes("UTF-8")));
	}

	/**
	 * The generic return gives back the caller's own receiver type. SSL follows setup.isSecure, so
	 * POP3S and IMAPS connect over SSL, and login must come before any read.
	 */
	private static <R extends MailReceiver> R login(R receiver, ServerSetup setup, String password) {
		receiver.setHostName("127.0.0.1");
		receiver.setHostPort(String.valueOf(setup.getPort()));
		receiver.setSsl(setup.isSecure());
		receiver.login("bob", password);
		return receiver;
	}

	@Test
	public void sendsHtmlMailWithAttachment() throws Exception {
		HtmlMail mail = new HtmlMail();
		mail.setFrom("alice@example.org", "Alice Sender");
		mail.addTo("bob@example.org");
		mail.addTo("carol@example.org");
		mail.addCc("dave@example.org");
		mail.addBCc("erin@example.org");
		mail.addReply("frank@example.org");
		mail.setSubject("Quarterly report");
		mail.setPlainTextContent("plain body");
		mail.setHtmlTextContent("<b>html body</b>");
		MailAttachment attachment = new MailAttachment();
		attachment.setFileName("q3.csv");
		attachment.setInputStream(new ByteArrayInputStream("region,total".getBytes("UTF-8")));
		mail.addAttachment(attachment);

		// Counts temp entries starting with "coremailTemp" before sending. The last assertion
		// requires that count to be unchanged after both sends.
		FilenameFilter temp = (dir, name) -> name.startsWith("coremailTemp");
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		int tempFolders = tmp.list(temp).length;
		SmtpMailSender sender = new SmtpMailSender();
		sender.setMail(mail);
		((HtmlEmail) mail.getMail()).setSmtpPort(ServerSetupTest.SMTP.getPort());
		sender.setHostName("127.0.0.1");
		sender.login("bob", "secret");
		// a second sender with an attachment of the same name, prepared before the first sends
		HtmlMail other = new HtmlMail();
		other.setFrom("alice@example.org");
		other.addTo("bob@example.org");
		other.setSubject("Other");
		other.setPlainTextContent("other body");
		MailAttachment otherAttachment = new MailAttachment();
		otherAttachment.setFileName("q3.csv");
		otherAttachment.setInputStream(new ByteArrayInputStream("other".getBytes("UTF-8")));
		other.addAttachment(otherAttachment);
		SmtpMailSender otherSender = new SmtpMailSender();
		otherSender.setMail(other);
		((HtmlEmail) other.getMail()).setSmtpPort(ServerSetupTest.SMTP.getPort());
		otherSender.setHostName("127.0.0.1");
		// Both senders are fully prepared before either sends, so two pending mails share the
		// attachment name q3.csv.
		sender.send();
		otherSender.send();

		MimeMessage[] received = greenMail.getReceivedMessages();
		// Five copies are expected: the first mail reaches two To, one Cc and one Bcc recipient
		// (4), and the second mail reaches bob (1). GreenMail stores one copy per recipient.
		assertEquals(5, received.length);
		MimeMessage copy = received[0];
		assertEquals(new InternetAddress("alice@example.org", "Alice Sender"), copy.getFrom()[0]);
		assertEquals(2, copy.getRecipients(RecipientType.TO).length);
		assertEquals("dave@example.org", copy.getRecipients(RecipientType.CC)[0].toString());
		// The Bcc recipient gets the mail, but no Bcc header appears in the delivered copy.
		assertNull(copy.getRecipients(RecipientType.BCC));
		assertEquals("frank@example.org", copy.getReplyTo()[0].toString());
		assertEquals("Quarterly report", copy.getSubject());
		String body = GreenMailUtil.getBody(copy);
		assertTrue(body.contains("plain body"));
		assertTrue(body.contains("<b>html body</b>"));
		assertTrue(body.contains("filename=q3.csv"));
		// Body part 1 holds the attachment, and its content must be the first mail's own stream
		// ("region,total").
		assertEquals("region,total", GreenMailUtil.getBody(((MimeMultipart) copy.getContent()).getBodyPart(1)).trim());
		int others = 0;
		for (MimeMessage each : received) {
			// Exactly one of the five copies may carry "other" as its attachment. This shows each
			// mail kept its own q3.csv content.
			others += "other".equals(GreenMailUtil.getBody(((MimeMultipart) each.getContent()).getBodyPart(1)).trim()) ? 1 : 0;
		}
		assertEquals(1, others);
		assertEquals(tempFolders, tmp.list(temp).length);
	}

	@Test
	public void senderThrowsWhatFails() throws Exception {
		try {
			// setMail with a TextMail must throw a RuntimeException.
			new SmtpMailSender().setMail(new TextMail());
			fail("a plain-text mail has no HtmlEmail");
		} catch (RuntimeException e) {
		}
		HtmlMail mail = new HtmlMail();
		mail.setFrom("alice@example.org");
		mail.addTo("bob@example.org");
		mail.setSubject("Unsent");
		mail.setPlainTextContent("body");
		SmtpMailSender sender = new SmtpMailSender();
		sender.setMail(mail);
		((HtmlEmail) mail.getMail()).setSmtpPort(1);
		sender.setHostName("127.0.0.1");
		try {
			sender.send();
			fail("nothing listens on port 1");
		} catch (RuntimeException e) {
		}
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void receivesOverPop3AndImap() throws Exception {
		bob.deliver(message(TEXT));
		bob.deliver(message(HTML));
		bob.deliver(message(MULTI));
		// with no port of its own the receiver takes JavaMail's port setting
		System.setProperty("mail.imap.port", String.valueOf(ServerSetupTest.IMAP.getPort()));
		ImapMailReceiver defaultPort = new ImapMailReceiver();
		defaultPort.setHostName("127.0.0.1");
		// With a null port, the receiver takes the mail.imap.port system property set just above.
		defaultPort.setHostPort(null);
		defaultPort.login("bob", "secret");
		assertEquals(3, defaultPort.getMailList().size());
		for (ServerSetup setup : new ServerSetup[] { ServerSetupTest.POP3, ServerSetupTest.IMAP, ServerSetupTest.POP3S,
				ServerSetupTest.IMAPS }) {
			// Protocol names are "pop3", "pop3s", "imap" and "imaps", so the prefix picks the
			// receiver class. A wrong password must throw before the real login.
			boolean pop3 = setup.getProtocol().startsWith("pop3");
			try {
				login(pop3 ? new Pop3MailReceiver() : new ImapMailReceiver(), setup, "wrong");
				fail(setup.getProtocol());
			} catch (RuntimeException e) {
			}
			MailReceiver receiver = login(pop3 ? new Pop3MailReceiver() : new ImapMailReceiver(), setup, "secret");
			Mail first = receiver.getMail();
			assertEquals(setup.getProtocol(), "Plain note", first.getSubject());
			List<Mail> mails = receiver.getMailList();
			// Once getMailList has returned, the folder behind the mail from getMail is closed.
			assertFalse(setup.getProtocol(), first.msg.getFolder().isOpen());
			assertEquals(setup.getProtocol(), 3, mails.size());
			// The Mail subclass follows the top-level content type: text/plain gives TextMail,
			// text/html gives HtmlMail and multipart gives MultipartMail. The list keeps delivery
			// order.
			assertTrue(mails.get(0) instanceof TextMail);
			assertTrue(mails.get(1) instanceof HtmlMail);
			assertTrue(mails.get(2) instanceof MultipartMail);
			assertEquals("hello text", mails.get(0).getPlainTextContent().trim());
			assertEquals("你好 world report", mails.get(1).getSubject());
			assertEquals("<p>hello html</p>", mails.get(1).getHtmlTextContent().trim());
			assertEquals("hello multi", mails.get(2).getPlainTextContent().trim());
		}
	}

	@Test
	public void readsMailFiles() throws Exception {
		File text = folder.newFile("text.eml");
		File html = folder.newFile("html.eml");
		File multi = folder.newFile("multi.eml");
		Files.write(text.toPath(), TEXT.getBytes("UTF-8"));
		Files.write(html.toPath(), HTML.getBytes("UTF-8"));
		Files.write(multi.toPath(), MULTI.getBytes("UTF-8"));
		// The nonexistent file sits second in the list, yet the result has three mails in the
		// order of the files that exist, and no exception is thrown.
		List<Mail> mails = new FileMailReceiver(new File[] { text, new File(folder.getRoot(), "missing.eml"), html, multi })
				.getMailList();
		assertEquals(3, mails.size());
		assertTrue(mails.get(0) instanceof TextMail);
		assertTrue(mails.get(1) instanceof HtmlMail);
		assertTrue(mails.get(2) instanceof MultipartMail);
		assertEquals("Quarterly report", mails.get(2).getSubject());
	}

	@Test
	public void readsReceivedMailFields() throws Exception {
		bob.deliver(message(MULTI));
		bob.deliver(message(TEXT_WITH_ATTACHMENT));
		List<Mail> mails = login(new Pop3MailReceiver(), ServerSetupTest.POP3, "secret").getMailList();
		Mail mail = mails.get(0);
		// The receiver name holds only Bob's display name because carol has none. Addresses are
		// comma-joined with no spaces, while getTo keeps the full header form.
		assertEquals("Bob Smith", mail.getReceiverName());
		assertEquals("bob@example.org,carol@example.org", mail.getReceiverEmailAddress());
		assertEquals("Dave Jones", mail.getCarbonCopyName());
		assertEquals("dave@example.org", mail.getCarbonCopyEmailAddress());
		// With no Bcc header, the name reads as an empty string, not null.
		assertEquals("", mail.getBlindCarbonCopyName());
		assertEquals("Bob Smith <bob@example.org>,carol@example.org", mail.getTo());
		assertEquals("Alice Sender", mail.getSenderName());
		assertEquals("alice@example.org", mail.getSenderAddress());
		assertEquals("192.168.7.9", mail.getSenderIp());
		assertEquals("10.1.1.2", mail.getReceiverIp());
		assertEquals("Quarterly report", mail.getSubject());
		assertEquals("hello multi", mail.getPlainTextContent().trim());
		assertEquals("<img src=\"cid:img1\">", mail.getHtmlTextContent().trim());

		List<MailAttachment> attachments = mail.getAttachments();
		assertEquals(2, attachments.size());
		// Attachments come in MIME order: the inline PNG, found by its Content-ID, then the CSV
		// found by its file name.
		assertEquals("<img1>", attachments.get(0).getInlineAttachmentId());
		assertEquals("q3.csv", attachments.get(1).getFileName());
		assertEquals("region,total", IOUtils.toString(attachments.get(1).getInputStream(), "UTF-8").trim());
		// A second getAttachments call gives the same two entries even after the CSV stream was
		// read.
		List<MailAttachment> again = mail.getAttachments();
		assertEquals(2, again.size());
		assertEquals(attachments.get(0).getFileName(), again.get(0).getFileName());
		assertEquals("q3.csv", again.get(1).getFileName());
		// Replaces cid:img1 in the HTML with the given path. It takes the Content-ID with its
		// brackets, as returned above.
		mail.enableInlineAttachmentDisplay(attachments.get(0).getInlineAttachmentId(), "/files/img1");
		assertEquals("<img src=\"/files/img1\">", mail.getHtmlTextContent().trim());

		assertNull(mails.get(1).getHtmlTextContent());
		assertEquals("only text", mails.get(1).getPlainTextContent().trim());
	}
}
