/*
 * Keeps the player settings in static fields, loads them from the XML file named by Constantes,
 * and saves them back through one shared ManipulaXml. carregarConfiguracoes creates that
 * ManipulaXml and reads the file, so it must run before salvarConfiguracoes, which writes to the
 * path recorded by that read. The server address gets a suffix from its setter, and the getter
 * strips it off, so callers see the bare address.
 */
package controladores;

import comum.Constantes;
import comum.ManipulaXml;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class Configuracao {
	private static String idPonto;
	private static String enderecoServidor;
	private static String georreferenciado;

	private static String habilitaPlaylog;
	private static String arquivoGps;
	private static String intervaloBuscaCoordenadasGps;

	public static ManipulaXml arquivoConfiguracao;
	private static Element nodoConfig;

	public static String getIdPonto(){
		return idPonto;
	}
	
	public static void setIdPonto(String valorIdPonto){
		idPonto = valorIdPonto;
	}
	
	/**
	 * The stored value always carries the /flash/rotinas suffix, so it is cut off here; if the
	 * suffix is missing, indexOf returns -1 and substring throws. Null while nothing was read.
	 */
	public static String getEnderecoServidor(){
		if (enderecoServidor == null) return null;
		return enderecoServidor.substring(0, enderecoServidor.indexOf("/flash/rotinas"));
	}
	
	public static void setEnderecoServidor(String valorEnderecoServidor){
		enderecoServidor = valorEnderecoServidor + "/flash/rotinas/";
	}
	
	public static String getGeorreferenciado(){
		return georreferenciado;
	}
	
	public static void setGeorreferenciado(String valorGeorreferenciado){
		georreferenciado = valorGeorreferenciado;
	}
	
	public static String getHabilitaPlaylog() {
		return habilitaPlaylog;
	}
	
	public static void setHabilitaPlaylog(String habilitaPlaylog) {
		Configuracao.habilitaPlaylog = habilitaPlaylog;
	}
	
	public static String getArquivoGps() {
		return arquivoGps;
	}
	
	public static void setArquivoGps(String arquivoGps) {
		Configuracao.arquivoGps = arquivoGps;
	}
	
	public static String getIntervaloBuscaCoordenadasGps() {
		return intervaloBuscaCoordenadasGps;
	}
	
	public static void setIntervaloBuscaCoordenadasGps(
			String intervaloBuscaCoordenadasGps) {
		Configuracao.intervaloBuscaCoordenadasGps = intervaloBuscaCoordenadasGps;
	}
	
	/**
	 * Rebuilds the entire file from the current fields in a fixed element order and returns
	 * salvarXml's result. The server address is written in its suffixed stored form.
	 */
	public static boolean salvarConfiguracoes(){
		arquivoConfiguracao.criarXml();
		arquivoConfiguracao.incluirElementoXml("idPonto", idPonto);
		arquivoConfiguracao.incluirElementoXml("serverUrl", enderecoServidor);
		arquivoConfiguracao.incluirElementoXml("enableGeo", georreferenciado);
		arquivoConfiguracao.incluirElementoXml("enablePlaylog", habilitaPlaylog);
		arquivoConfiguracao.incluirElementoXml("gpsFile", arquivoGps);
		arquivoConfiguracao.incluirElementoXml("geoInterval", intervaloBuscaCoordenadasGps);
		
		return arquivoConfiguracao.salvarXml();
	}
	
	/**
	 * Creates a new ManipulaXml on every call, so the next save targets the path used by this
	 * read.
	 */
	public static void carregarConfiguracoes(){
		try {
			arquivoConfiguracao = new ManipulaXml();
			// Lendo arquivo de configurações.
			arquivoConfiguracao.abrirXmlLeitura(Constantes.retornarArquivoConfiguracao());		
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
		
		// After a read failure there is no document, and the values stay as they were.
		if (arquivoConfiguracao.getDocumentoXml() != null) definirConfiguracoes();
	}
	
	/**
	 * Each value comes from the first element with that tag inside the first config element.
	 * Reading through the setters means the server address is re-suffixed, as shown above.
	 */
	private static void definirConfiguracoes() {
		Document configuracoes = arquivoConfiguracao.getDocumentoXml();
		// definindo o nó principal config.
		nodoConfig = (Element) configuracoes.getElementsByTagName("config").item(0);
		// definindo os valores do nó principal.
		setIdPonto(nodoConfig.getElementsByTagName("idPonto").item(0).getTextContent());
		setEnderecoServidor(nodoConfig.getElementsByTagName("serverUrl").item(0).getTextContent());
		setGeorreferenciado(nodoConfig.getElementsByTagName("enableGeo").item(0).getTextContent());
		setHabilitaPlaylog(nodoConfig.getElementsByTagName("enablePlaylog").item(0).getTextContent());
		setIntervaloBuscaCoordenadasGps(nodoConfig.getElementsByTagName("geoInterval").item(0).getTextContent());
		setArquivoGps(nodoConfig.getElementsByTagName("gpsFile").item(0).getTextContent());
	}

}
