/*
 * Tests ElementList, which keeps one item cursor per feed document keyed by its fonte attribute,
 * and the cursor's clone. The first test runs two update rounds over the same list to see which
 * cursors survive a second update. The second test checks which index a clone keeps.
 */
package com.torletro.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * The feed sources kept by hash, and the cursor over their items.
 */
public class ElementListTest {

	/**
	 * Builds an rss root with a hash and one item per string. fonte is set only when non-null, so
	 * the missing-fonte case can be tested.
	 */
	private static Document rss(String fonte, String hash, String... items) {
		Element root = new Element("rss").setAttribute("hash", hash);
		if (fonte != null) root.setAttribute("fonte", fonte);
		for (String item : items) root.addContent(new Element("item").setText(item));
		return new Document(root);
	}

	@Test
	public void updateKeepsUnchangedSourcesReplacesChangedOnesAndDropsMissingOnes() {
		ElementList list = new ElementList();
		list.update(new Document[] {rss("1", "A", "a1", "a2"), rss("2", "B", "b1"), rss(null, "C", "c1")});
		// A document without fonte is keyed as -1.
		assertEquals(Set.of(1, 2, -1), list.keySet());
		ElementListIterator um = list.get(1);
		// One next puts the cursor at index 0, so the test can later tell whether this cursor was
		// reset.
		um.next();
		// Source 1 keeps hash A, source 2 changes from B to B2 and gains b2, and source -1 is
		// absent.
		list.update(new Document[] {rss("1", "A", "a1", "a2"), rss("2", "B2", "b1", "b2")});
		assertSame(um, list.get(1));
		assertFalse(list.changed(1));
		assertEquals(0, um.index());
		assertTrue(list.changed(2));
		// Source 2 now has a cursor over the new document's two items.
		assertEquals("b2", list.get(2).get(1).getText());
		assertEquals(Set.of(1, 2), list.keySet());
	}

	@Test
	public void cloneKeepsTheIndexOnlyWhenAskedAndStillInside() {
		ElementListIterator it = new ElementListIterator(List.of(new Element("a"), new Element("b"), new Element("c")));
		it.next();
		it.next();
		// After two next calls the index is 1. It is kept on a two-item list but becomes -1 on a
		// one-item list, where 1 falls outside.
		assertEquals(1, it.clone(List.of(new Element("x"), new Element("y")), true).index());
		assertEquals(-1, it.clone(List.of(new Element("x")), true).index());
		it.next();
		// The index is now 2, which is outside the two-item list, and a clone without the flag
		// gives -1.
		assertEquals(-1, it.clone(List.of(new Element("x"), new Element("y"))).index());
	}
}
