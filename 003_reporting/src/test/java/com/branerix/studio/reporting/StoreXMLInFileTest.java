package com.branerix.studio.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StoreXMLInFileTest {

	@Test
	public void writesUnescapedXmlAndDeletesTheFile() throws Exception {
		// Escaped &lt; and &gt; are written as < and >. Literal tags stay as they are.
		StoreXMLInFile store = new StoreXMLInFile("&lt;UOM&gt;<code>pcs</code>&lt;/UOM&gt;");
		File file = new File(store.getFileName());
		assertEquals("<UOM><code>pcs</code></UOM>", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		store.DeleteFile(store.getFileName());
		assertFalse(file.exists());
	}

	@Test
	public void failedWriteGivesNoFileName() {
		// Runs only without BIRT_TEMP. The write is made to fail by pointing java.io.tmpdir at a
		// folder that does not exist.
		assumeTrue(System.getenv("BIRT_TEMP") == null);
		String tmp = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", new File(tmp, "missing-folder").getPath());
		try {
			assertNull(new StoreXMLInFile("<UOM/>").getFileName());
		} finally {
			// Restored so later tests in the JVM use the real temp folder.
			System.setProperty("java.io.tmpdir", tmp);
		}
	}
}
