/*
 * Checks two rules kept in static state. The server address is read back without the
 * "/flash/rotinas/" suffix. The message language falls back to Brazilian Portuguese unless a
 * language and a country are both given.
 */
package controladores;

import static org.junit.Assert.assertEquals;

import comum.Mensagens;

import java.util.Locale;

import org.junit.Test;

/**
 * The rules the settings screen rests on.
 */
public class ConfiguracaoTest {

	@Test
	public void enderecoGanhaOSufixoAoEntrarEPerdeAoSair() {
		Configuracao.setEnderecoServidor("http://servidor/app");
		assertEquals("http://servidor/app", Configuracao.getEnderecoServidor());
		Configuracao.setEnderecoServidor("http://servidor/app/flash/rotinas/");
		assertEquals("http://servidor/app", Configuracao.getEnderecoServidor());
	}

	@Test
	public void idiomaSemPaisOuSemArgumentosVoltaAoPortugues() {
		// A language alone, such as "en", keeps pt_BR and its Portuguese label, while "en" with
		// "US" switches the labels to English.
		Mensagens.defineIdioma(new String[] {"en"});
		assertEquals(new Locale("pt", "BR"), Mensagens.localCorrente);
		assertEquals("Cancelar", Mensagens.obtemMensagem("botao_cancelar"));
		Mensagens.defineIdioma(new String[] {"en", "US"});
		assertEquals("Cancel", Mensagens.obtemMensagem("botao_cancelar"));
		Mensagens.defineIdioma(new String[0]);
		assertEquals(new Locale("pt", "BR"), Mensagens.localCorrente);
	}
}
