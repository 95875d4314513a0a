/*
 * Holds the process-wide locale and message bundle in static fields. defineIdioma must run before
 * obtemMensagem, which reads the bundle it loads.
 */
package comum;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class Mensagens extends ResourceBundle {
	public static ResourceBundle mensagens;
	public static Locale localCorrente;
	
	public static void defineIdioma(String dadosIdioma[]){
		String idioma, pais;
		
		// Any array not of length two falls back to pt/BR, including the empty arguments of a
		// plain launch.
		if(dadosIdioma.length != 2){
			idioma = "pt";
			pais = "BR";	
		}else{
			idioma = dadosIdioma[0];
			pais = dadosIdioma[1];
		}
		
		localCorrente = new Locale(idioma, pais);
		mensagens = ResourceBundle.getBundle("mensagens.Mensagens", localCorrente);
	}

	public static String obtemMensagem(String nomeMensagem){
		return mensagens.getString(nomeMensagem);
	} 
}
