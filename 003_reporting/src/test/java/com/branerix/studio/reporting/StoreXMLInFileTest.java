package com.branerix.studio.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StoreXMLInFileTest {

	@Test
	public void writesUnescapedXmlAndDeletesTheFile() throws Exception {
		StoreXMLInFile store = new StoreXMLInFile("&lt;UOM&gt;<code>pcs</code>&lt;/UOM&gt;");
		File file = new File(store.getFileName());
		assertEquals("<UOM><code>pcs</code></UOM>", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		store.DeleteFile(store.getFileName());
		assertFalse(file.exists());
	}
}
