/*
 * Drives the settings screen that ConfiguraPlayer.criaTela builds, over a config.xml that is
 * rewritten before each test. After the class the file is restored, or deleted if there was none.
 * Each test opens the screen on the Swing event thread and reaches its private widgets by
 * reflection. It then clicks buttons, reads the message dialog raised in response, and checks the
 * title, the field values and the bytes saved. After every test all open windows are disposed, so
 * each case starts with no screen or dialog left over.
 */
package telas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import comum.Constantes;

import controladores.ConfiguraPlayer;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs A1 to A4 on the screen as ConfiguraPlayer builds it, over a config.xml that the tests write
 * and put back.
 */
public class TelaConfiguraPlayerTest {
	/**
	 * The same path the screen reads and writes, so the tests and the code under test share one
	 * file.
	 */
	private static final File CONFIG = new File(Constantes.retornarArquivoConfiguracao());
	/**
	 * The server URL carries a port and the route suffix, which the screen is expected to strip
	 * when showing it. gpsFile and geoInterval have no field on the screen and must survive a save
	 * unchanged.
	 */
	private static final String XML = "<config><idPonto>5</idPonto><serverUrl>http://servidor:8080/flash/rotinas/</serverUrl>"
			+ "<enableGeo>1</enableGeo><enablePlaylog>1</enablePlaylog><gpsFile>/tmp/gps.xml</gpsFile><geoInterval>9</geoInterval></config>";
	/**
	 * The file's bytes as found before the class, or null when there was none; repor uses this to
	 * choose between writing them back and deleting.
	 */
	private static byte[] original;

	@BeforeClass
	public static void guardar() throws Exception {
		if (CONFIG.exists()) original = Files.readAllBytes(CONFIG.toPath());
		// Creates the folder so the first @Before write can create the file even on a machine
		// without an install.
		CONFIG.getParentFile().mkdirs();
	}

	@AfterClass
	public static void repor() throws Exception {
		if (original != null) Files.write(CONFIG.toPath(), original);
		else CONFIG.delete();
	}

	@Before
	public void escrever() throws Exception {
		Files.writeString(CONFIG.toPath(), XML);
	}

	@After
	public void fechar() throws Exception {
		// Disposing on the event thread closes the screen and any message dialog a failed test
		// left open.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	private static TelaConfiguraPlayer abrir(String... args) throws Exception {
		// invokeAndWait returns only after criaTela has finished on the event thread, so
		// ConfiguraPlayer.tela is read after it was set.
		SwingUtilities.invokeAndWait(() -> ConfiguraPlayer.criaTela(args));
		return ConfiguraPlayer.tela;
	}

	/**
	 * The type T comes from the caller, so asking for the wrong type fails only where the result
	 * is used.
	 */
	private static <T> T campo(TelaConfiguraPlayer tela, String nome) throws Exception {
		Field campo = TelaConfiguraPlayer.class.getDeclaredField(nome);
		campo.setAccessible(true);
		@SuppressWarnings("unchecked")
		T valor = (T) campo.get(tela);
		return valor;
	}

	/** The message that the screen shows, once its dialog is up. */
	private static JOptionPane mensagem() throws Exception {
		JDialog dialogo = null;
		// Polls up to 100 times at 100 ms intervals, about ten seconds, for a showing JDialog; if
		// several show, the last one in the window list is taken.
		for (int i = 0; i < 100 && dialogo == null; i++, Thread.sleep(100))
			for (Window janela : Window.getWindows())
				if (janela instanceof JDialog && janela.isShowing()) dialogo = (JDialog) janela;
		// A JOptionPane shown in a dialog is the first component of that dialog's content pane.
		return (JOptionPane) dialogo.getContentPane().getComponent(0);
	}

	@Test
	public void a1SemArquivoAvisaEAbreATelaQueGravaUmNovo() throws Exception {
		// criaTela goes through invokeLater here because the modal error dialog would keep
		// invokeAndWait from returning while this thread needs to read it.
		CONFIG.delete();
		ConfiguraPlayer.tela = null;
		SwingUtilities.invokeLater(() -> ConfiguraPlayer.criaTela(new String[0]));
		JOptionPane erro = mensagem();
		assertTrue(erro.getMessage().toString(), erro.getMessage().toString().contains("config.xml"));
		SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(erro).dispose());
		// The screen is only looked for after the error dialog is gone, since it appears once that
		// dialog closes.
		for (int i = 0; i < 100 && (ConfiguraPlayer.tela == null || !ConfiguraPlayer.tela.isShowing()); i++) Thread.sleep(100);
		AbstractButton configurar = campo(ConfiguraPlayer.tela, "botaoConfigurarPlayer");
		// invokeLater lets the modal success dialog hold the event thread while this thread reads
		// its message.
		SwingUtilities.invokeLater(configurar::doClick);
		assertEquals("Configurações aplicadas com sucesso.", mensagem().getMessage());
		assertTrue(Files.readString(CONFIG.toPath()).contains("<serverUrl>"));
	}

	@Test
	public void a1AbreNoIdiomaPedidoComOsValoresDoArquivo() throws Exception {
		// The title follows the arguments of each call: ("en", "US") gives the English title, and
		// a later call with none gives the Portuguese one.
		TelaConfiguraPlayer tela = abrir("en", "US");
		assertEquals("Player Settings", tela.getTitle());
		assertEquals("5", this.<JTextField>campo(tela, "campoIdPonto").getText());
		// Shows the address from XML with its port kept and the "/flash/rotinas/" suffix removed.
		assertEquals("http://servidor:8080", this.<JTextField>campo(tela, "campoEnderecoServidor").getText());
		assertTrue(this.<AbstractButton>campo(tela, "simGeorreferenciado").isSelected());
		assertEquals("Configurações do Player", abrir().getTitle());
	}

	@Test
	public void a2ConfigurarGravaOArquivoEMostraOSucesso() throws Exception {
		TelaConfiguraPlayer tela = abrir();
		SwingUtilities.invokeAndWait(() -> {
			try {
				this.<JTextField>campo(tela, "campoIdPonto").setText("7");
				this.<JTextField>campo(tela, "campoEnderecoServidor").setText("http://outro");
				this.<AbstractButton>campo(tela, "naoGeorreferenciado").setSelected(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		AbstractButton configurar = campo(tela, "botaoConfigurarPlayer");
		SwingUtilities.invokeLater(configurar::doClick);
		assertEquals("Configurações aplicadas com sucesso.", mensagem().getMessage());
		// The saved document puts the suffix back on the edited address and turns the "não" radio
		// into enableGeo 0. It keeps enablePlaylog, gpsFile and geoInterval as they were. An XML
		// declaration, if the writer adds one, is removed before comparing.
		assertEquals("<config><idPonto>7</idPonto><serverUrl>http://outro/flash/rotinas/</serverUrl><enableGeo>0</enableGeo>"
				+ "<enablePlaylog>1</enablePlaylog><gpsFile>/tmp/gps.xml</gpsFile><geoInterval>9</geoInterval></config>",
				Files.readString(CONFIG.toPath()).replaceAll("<\\?xml[^>]*>", ""));
	}

	@Test
	public void a3TrocarOIdiomaRefazATela() throws Exception {
		TelaConfiguraPlayer tela = abrir("pt", "BR");
		SelecaoListaIdiomas idiomas = campo(tela, "selecaoListaIdiomas");
		SwingUtilities.invokeAndWait(() -> {
			// The item is found by the name its toString shows, not by index.
			for (int i = 0; i < idiomas.getItemCount(); i++)
				if (idiomas.getItemAt(i).toString().equals("English")) idiomas.setSelectedIndex(i);
		});
		// Changing the language disposes the old window, and ConfiguraPlayer.tela now points to a
		// new English one with English still selected.
		assertFalse(tela.isDisplayable());
		assertEquals("Player Settings", ConfiguraPlayer.tela.getTitle());
		assertEquals("English", this.<SelecaoListaIdiomas>campo(ConfiguraPlayer.tela, "selecaoListaIdiomas").getSelectedItem().toString());
	}

	@Test
	public void a4CancelarFechaSemGravar() throws Exception {
		TelaConfiguraPlayer tela = abrir();
		this.<JTextField>campo(tela, "campoIdPonto").setText("99");
		AbstractButton cancelar = campo(tela, "botaoCancelarConfiguracaoPlayer");
		// Cancel closes the window and leaves the file byte for byte as @Before wrote it, so the
		// edited "99" was never saved.
		SwingUtilities.invokeAndWait(cancelar::doClick);
		assertFalse(tela.isDisplayable());
		assertArrayEquals(XML.getBytes(), Files.readAllBytes(CONFIG.toPath()));
	}
}
