package comum;

public class Constantes {
	private static String sistemaOperacional;
	
	static {
		String sistema = System.getProperty("os.name").toLowerCase();
		
		// "nux" is tested before "nix" because "linux" contains "nux" but not "nix"; an OS name
		// matching none of the three leaves the field null.
		if(sistema.indexOf("nux") >= 0) {
			sistemaOperacional = "nux";
		} else if(sistema.indexOf("nix") >= 0) {
			sistemaOperacional = "nix";
		} else if(sistema.indexOf("win") >= 0) {
			sistemaOperacional = "win";
		} 
	}
	
	public static String retornarArquivoConfiguracao(){
		String caminhoAplicacao;
		
		if("nux".equals(sistemaOperacional) || "nix".equals(sistemaOperacional)) {
			caminhoAplicacao = "/opt/f6sistemas/config.xml";
		}
		else if("win".equals(sistemaOperacional)) {
			// On Windows the path comes from the 4TorleTro environment variable; if it is unset, the
			// result starts with the text "null".
			caminhoAplicacao = System.getenv("4TorleTro") + "\\config.xml";
		} 
		else {
			// Reached whenever the OS matched none of the three, so the file is looked for in the
			// working directory.
			caminhoAplicacao = System.getProperty("user.dir") + "/config.xml";
		}
		return caminhoAplicacao;
	}
}
