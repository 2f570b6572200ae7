/*
 * Checks that PropManager reads values from config/conf.properties on the classpath, returns null
 * for an unknown key or file, and serves cached values until init is called again.
 */
package com.dravilio.core.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PropManagerTest {

	@Test
	public void readsTrimmedValueAndReloadsAfterInit() throws Exception {
		PropManager.init();
		// A properties file that does not exist gives null rather than an exception.
		assertNull(PropManager.get("config/none.properties", "greeting"));
		assertEquals("hello", PropManager.get("greeting"));
		assertNull(PropManager.get("missing"));

		File file = new File(PropManager.class.getResource("/config/conf.properties").toURI());
		byte[] original = Files.readAllBytes(file.toPath());
		try {
			Files.write(file.toPath(), "greeting=changed\n".getBytes("ISO-8859-1"));
			// The file on disk has already changed, but the cached "hello" is still returned until
			// init reloads it.
			assertEquals("hello", PropManager.get("greeting"));
			PropManager.init();
			assertEquals("changed", PropManager.get("greeting"));
		} finally {
			// The original bytes are restored, and init runs again so later tests read the
			// original values.
			Files.write(file.toPath(), original);
			PropManager.init();
		}
	}
}
