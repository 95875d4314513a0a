/*
 * Loads through XML with a listener that appends to events. On success it adds the sorted file
 * names and the document count, and on error it adds the exception and the file. Calls in one test
 * add to the same events list.
 */
package com.torletro.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loading one file or every file that a '*' pattern matches.
 */
public class XMLTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final List<Object> events = new ArrayList<Object>();

	private void load(String url) {
		XML xml = new XML();
		xml.addXMLEventListener(new XMLEventListener() {
			public void loaded(Document[] docs, String[] files) {
				// The names are sorted so the check does not depend on match order.
				Arrays.sort(files);
				events.add(files);
				events.add(docs.length);
			}
			public void error(Exception e, String file) {
				events.add(e);
				events.add(file);
			}
		});
		xml.load(url);
	}

	@Test
	public void patternLoadsEveryMatchingFileOfTheFolder() throws Exception {
		// All four files hold the same XML. outro.xml has the wrong prefix and rss.txt the wrong
		// extension, so only two match.
		for (String name : new String[] {"rss1.xml", "rss2.xml", "outro.xml", "rss.txt"})
			Files.writeString(new File(dir.getRoot(), name).toPath(), "<rss/>");
		load(dir.getRoot() + "/rss*.xml");
		// The reported names are bare file names, without the folder.
		assertArrayEquals(new String[] {"rss1.xml", "rss2.xml"}, (String[]) events.get(0));
		assertEquals(2, events.get(1));
	}

	@Test
	public void missingFileOrFolderIsAnError() {
		String url = dir.getRoot() + "/falta.xml";
		load(url);
		assertTrue(events.get(0) instanceof IOException);
		// The error reports the URL exactly as it was passed.
		assertEquals(url, events.get(1));
		load(dir.getRoot() + "/falta/rss*.xml");
		// This second error follows the first one's two entries, at index 2.
		assertTrue(events.get(2) instanceof IOException);
	}
}
