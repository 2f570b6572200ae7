/*
 * Stand-in for the JDK's old JSSE provider class, which the JDK dropped in Java 9 and which
 * no package serves. Pop3MailReceiver and ImapMailReceiver add it before an SSL login. It
 * carries the JSSE provider's name and no services, so Security.addProvider finds that name
 * installed already and changes nothing: the JDK's own JSSE does the SSL work.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", 1.0, "Stand-in for the JDK's JSSE provider; it adds no services");
	}
}
