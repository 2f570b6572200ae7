/*
 * Example: reads the mail files named on the command line and prints one JSON line for each:
 * subject, sender, recipients, plain text and attachment names.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dravilio.core.json.JsonlibUtil;
import com.dravilio.core.mail.FileMailReceiver;
import com.dravilio.core.mail.Mail;
import com.dravilio.core.mail.MailAttachment;

public class MailToJson {

	/**
	 * Each command-line argument is taken as a mail file path. All of them go to one
	 * FileMailReceiver, and each parsed mail is printed as one JSON line.
	 */
	public static void main(String[] args) throws Exception {
		File[] files = new File[args.length];
		for (int i = 0; i < args.length; i++) {
			files[i] = new File(args[i]);
		}
		JsonlibUtil util = new JsonlibUtil();
		// A path that names no file gives no mail and no error, as readsMailFiles in MailTest
		// shows, so there can be fewer output lines than arguments.
		for (Mail mail : new FileMailReceiver(files).getMailList()) {
			List<String> attachments = new ArrayList<String>();
			// Only the attachment names are collected. The attachment streams are never read.
			for (MailAttachment attachment : mail.getAttachments()) {
				attachments.add(attachment.getFileName());
			}
			// A LinkedHashMap keeps insertion order, so every line lists subject, from, to, text
			// and attachments in that order.
			Map<String, Object> line = new LinkedHashMap<String, Object>();
			line.put("subject", mail.getSubject());
			line.put("from", mail.getFrom());
			line.put("to", mail.getTo());
			line.put("text", mail.getPlainTextContent());
			line.put("attachments", attachments);
			System.out.println(util.getJSONObject(false, line));
		}
	}
}
