/*
 * Unit checks of static helpers in G: parsing a bounds string against a parent's size, reading
 * booleans, reducing an aspect ratio and appending lines to a log file. The bounds test builds a
 * real Shell and Composite, so it needs an SWT display.
 */
package com.torletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The conversions and the log writer that the layouts, the video surface and the play log rest on.
 */
public class GTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void toBoundsTakesPixelsAsTheyAreAndPercentOfTheOrigin() {
		Shell shell = new Shell(Display.getDefault());
		Composite origin = new Composite(shell, SWT.NONE);
		origin.setBounds(0, 0, 800, 600);
		// Pixels pass through unchanged and percentages are taken of the origin's size. For an 800
		// by 600 origin, 25% of 600 gives 150, 33% of 800 gives 264, and 100% of 600 gives 600;
		// spaces around parts are accepted.
		assertEquals(new Rectangle(10, 150, 264, 600), G.toBounds("10, 25%,33%,100%", origin));
		shell.dispose();
	}

	@Test
	public void toBoolKnowsOnlyTheTrueSpellings() {
		// Case and surrounding spaces are ignored. "sim", "0" and null all read as false.
		for (String yes : new String[] {"true", " ON ", "1", "Yes"}) assertTrue(yes, G.toBool(yes));
		for (String no : new String[] {"false", "0", "sim", null}) assertFalse(no, G.toBool(no));
	}

	@Test
	public void aspectRatioIsReducedAndEmptyWithoutArea() {
		// 1920 and 1080 share the divisor 120, giving 16:9; a zero width gives an empty string.
		assertEquals("16:9", G.getAspectRatio(new Rectangle(0, 0, 1920, 1080)));
		assertEquals("", G.getAspectRatio(new Rectangle(0, 0, 0, 1080)));
	}

	@Test
	public void writeCreatesTheLogAndAppends() throws Exception {
		// A folder path gets logs_exibicoes.txt inside it, a trailing slash included. A file path
		// is used as given, with its missing folders created. Each call appends one line.
		G.write(dir.getRoot().getPath(), "a");
		assertEquals(List.of("a"), Files.readAllLines(new File(dir.getRoot(), "logs_exibicoes.txt").toPath()));
		File log = new File(dir.getRoot(), "novo/log.txt");
		G.write(log.getPath(), "b");
		G.write(log.getPath(), "c");
		assertEquals(List.of("b", "c"), Files.readAllLines(log.toPath()));
		G.write(dir.getRoot() + "/logs/", "d");
		assertEquals(List.of("d"), Files.readAllLines(new File(dir.getRoot(), "logs/logs_exibicoes.txt").toPath()));
	}
}
