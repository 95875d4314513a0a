/*
 * Reads and writes a flat XML configuration file. abrirXmlLeitura parses a file into the reading
 * document and records its path. criarXml, incluirElementoXml and salvarXml build a separate
 * document with a root config element, add one text child per call, and write it to the recorded
 * path. Because the two documents are distinct, writing never changes what getDocumentoXml
 * returns. criarXml must precede incluirElementoXml so the root exists, and salvarXml relies on
 * the path stored by abrirXmlLeitura.
 */
package comum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ManipulaXml {
	/**
	 * Stays null until a parse succeeds; Configuracao tests this to tell whether reading worked.
	 */
	private Document documentoXmlLeitura;
	private Document documentoXmlEscrita;
	/**
	 * Root config node of the write document; every incluirElementoXml call appends beneath it.
	 */
	private Node elementoConfig;
	private Node filhoConfig;
	/**
	 * Assigned before parsing, so it holds the path even when the parse throws.
	 */
	private String arquivo;
	
	public void abrirXmlLeitura(String caminhoArquivo) throws ParserConfigurationException, SAXException, IOException{
		arquivo = caminhoArquivo;
		DocumentBuilderFactory documentoXmlConstrutorFabrica = DocumentBuilderFactory.newInstance();
		// Não resolve entidades externas ao ler o arquivo.
		documentoXmlConstrutorFabrica.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentoXmlConstrutorFabrica.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder documentoXmlConstrutor = documentoXmlConstrutorFabrica.newDocumentBuilder();
        documentoXmlLeitura = documentoXmlConstrutor.parse(new File(arquivo));
        // Merges adjacent text nodes and drops empty ones under the root before values are read.
        documentoXmlLeitura.getDocumentElement().normalize();
	}
	
	/**
	 * Each call starts a fresh document, dropping elements added earlier; on failure a dialog
	 * shows the message and the previous write document remains.
	 */
	public void criarXml(){
		DocumentBuilderFactory documentoXmlConstrutorFabrica = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentoXmlConstrutor = null;
		try {
	        documentoXmlConstrutor = documentoXmlConstrutorFabrica.newDocumentBuilder();
			documentoXmlEscrita = documentoXmlConstrutor.newDocument();
			elementoConfig = documentoXmlEscrita.createElement("config");
			documentoXmlEscrita.appendChild(elementoConfig);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
	}
	
	/**
	 * Appends an element named nome whose text is valor under config; calls keep their order in
	 * the output.
	 */
	public void incluirElementoXml(String nome, String valor){
		filhoConfig = documentoXmlEscrita.createElement(nome);
		filhoConfig.setTextContent(valor);
		elementoConfig.appendChild(filhoConfig);
	}
	
	/**
	 * Returns true only when the transform completes; each caught failure is printed, shown in a
	 * dialog and yields false.
	 */
	public boolean salvarXml(){
		Boolean resultadoEscrita = false;
		
		DOMSource fonte = new DOMSource(documentoXmlEscrita);
		// Opening the PrintStream truncates the existing file before the transform runs; it is
		// closed on every path.
		try (PrintStream escreveTexto = new PrintStream(arquivo)) {
			StreamResult resultado = new StreamResult(escreveTexto);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformador = transformerFactory.newTransformer();
			transformador.transform(fonte, resultado);
			resultadoEscrita = true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, e1.getMessage());
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage());
		} catch (TransformerException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
				
		return resultadoEscrita;
	}
	
	public Document getDocumentoXml(){
		return this.documentoXmlLeitura;
	}
}
