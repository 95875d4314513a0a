/*
 * Combo box of supported languages that preselects the entry matching the current locale. When the
 * choice changes, it switches the message bundle and replaces the configuration window with one
 * built in the new language.
 */
package telas;

import comum.Mensagens;

import controladores.ConfiguraPlayer;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;

public class SelecaoListaIdiomas extends JComboBox{
	private static final long serialVersionUID = 1L;
	Map<String, ListaIdiomas> idiomasSuportados;

	/**
	 * Requires Mensagens.localCorrente to be set already. The listener is added only after filling
	 * and selecting, because those steps fire action events. If it were registered earlier,
	 * building the window would dispose and rebuild it.
	 */
	public SelecaoListaIdiomas(){
		montarListaIdiomasSuportados();
		String idioma = Mensagens.localCorrente.getLanguage();
		Set<String> chaves = idiomasSuportados.keySet();
		
		for(String chave : chaves){
			addItem(idiomasSuportados.get(chave));
			
			if(chave.equals(idioma)){
				setSelectedItem(idiomasSuportados.get(chave));
			}
		}
	
		addActionListener(this);
	}
	
	public void montarListaIdiomasSuportados(){
		idiomasSuportados = new HashMap<String, ListaIdiomas>();
		idiomasSuportados.put("en", new ListaIdiomas("en", "US", "English"));
		idiomasSuportados.put("pt", new ListaIdiomas("pt", "BR", "Português"));
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
        ListaIdiomas itemSelecionado = (ListaIdiomas)getSelectedItem();
        String[] idiomaMensagens = {itemSelecionado.getIdioma(), itemSelecionado.getPais()};
        Mensagens.defineIdioma(idiomaMensagens);
        ConfiguraPlayer.tela.dispose();
        ConfiguraPlayer.criaTela(idiomaMensagens);
	}
}
