package telas;

/**
 * Item da lista de idiomas: o combo box mostra o nome do idioma.
 */
public class ListaIdiomas {
	/**
	 * The getters expose idioma and pais; nome is reachable only through toString.
	 */
	private String idioma;
	private String pais;
	private String nome;

	public ListaIdiomas(String idioma, String pais, String nome){
		this.idioma = idioma;
		this.pais = pais;
		this.nome = nome;
	}

	public String getIdioma(){
		return idioma;
	}

	public String getPais(){
		return pais;
	}

	@Override
	public String toString(){
		return nome;
	}
}
