/*
 * Starts one player with window bounds in config.xml and VLC file-logging options as its
 * arguments, capturing what it prints while starting. The first test checks that output, the stage
 * bounds, full screen, cursor and VLC's own log. The second sends keys straight to the shell's
 * listeners. A temporary SecurityManager turns the player's exit into an exception, so the JVM
 * running the tests survives.
 */
package com.torletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.Permission;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs B1 and B2: the player started with a window size in config.xml and VLC options as its
 * arguments. B2 ends with the key that closes the player, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JPlayerTest extends PlayerFixture {
	/**
	 * VLC writes here only because of the --logfile argument. The file is deleted before start, so
	 * its appearance shows that the options reached VLC.
	 */
	private static final File VLC_LOG = new File(System.getProperty("java.io.tmpdir"), "torletro-vlc.log");
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

	@BeforeClass
	public static void startPlayer() throws Exception {
		install(config("<x>10</x><y>20</y><width>640</width><height>360</height>"));
		VLC_LOG.delete();
		PrintStream console = System.out;
		// Console output is redirected only while start runs, so the startup banner lands in OUT;
		// the finally block restores it even if start fails.
		System.setOut(new PrintStream(OUT, true));
		try {
			start("--file-logging", "--logfile=" + VLC_LOG);
		} finally {
			System.setOut(console);
		}
	}

	@Test
	public void b1StartsWithBannerConfigBoundsFullScreenHiddenCursorAndVlcOptions() throws Exception {
		assertTrue(OUT.toString(), OUT.toString().contains("4TORLETRO \n\n -- Ver. 2.4.5974 -- Acme Labs --"));
		assertTrue(OUT.toString().contains(" -- processadores disponiveis (nucleos): "));
		assertEquals("640", G.getConfigProperty("width"));
		// The stage takes x 10, y 20 and 640 by 360 from the config's extra elements.
		assertEquals(new Rectangle(10, 20, 640, 360), ui(() -> layout.getMain().getParent().getBounds()));
		assertTrue(ui(() -> shell.getFullScreen()));
		assertNotNull(ui(() -> shell.getCursor()));
		waitFor("VLC's own log, asked for by the arguments", VLC_LOG::exists, 10);
	}

	private static void press(int keyCode) {
		Event key = new Event();
		key.keyCode = keyCode;
		// notifyListeners runs the shell's KeyDown listeners directly, without the operating
		// system. Callers wrap it in ui, so it runs on the display thread.
		shell.notifyListeners(SWT.KeyDown, key);
	}

	@Test
	public void b2KeysToggleAndLeaveFullScreenAndCloseThePlayer() throws Exception {
		// The player starts in full screen. F11 toggles it off and on again, and Escape leaves it
		// and keeps it off when pressed again.
		assertFalse(ui(() -> { press(SWT.F11); return shell.getFullScreen(); }));
		assertTrue(ui(() -> { press(SWT.F11); return shell.getFullScreen(); }));
		assertFalse(ui(() -> { press(SWT.ESC); return shell.getFullScreen(); }));
		assertFalse(ui(() -> { press(SWT.ESC); return shell.getFullScreen(); }));
		// checkPermission allows everything, and checkExit throws with the status. A System.exit
		// inside the key handler therefore comes back as a SecurityException, caught on the
		// display thread and returned as text.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertEquals("exit 0", ui(() -> {
				try {
					press(64);
					return "no exit";
				} catch (SecurityException exit) {
					return exit.getMessage();
				}
			}));
		} finally {
			// Removed in finally, so the manager never outlives this test even when the assertion
			// fails.
			System.setSecurityManager(null);
		}
	}
}
