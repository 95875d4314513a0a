/*
 * Entry point that sets the message language from the command-line arguments, then builds, centres
 * and shows the configuration window.
 */
package controladores;

import comum.Mensagens;

import java.awt.Color;

import javax.swing.JFrame;

import telas.TelaConfiguraPlayer;

public class ConfiguraPlayer {
	
	/**
	 * Kept static so the language selector can dispose it and build a new one.
	 */
	public static TelaConfiguraPlayer tela;
	
	public static void main(String[] args) {
		criaTela(args);
	}
	
	/**
	 * The language goes first because the window's constructor reads its texts through Mensagens.
	 */
	public static void criaTela(String args[]){
		Mensagens.defineIdioma(args);
		
		// Criando tela de configurações do player.
		tela = new TelaConfiguraPlayer();
		tela.setLocationRelativeTo(null);
		tela.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		Color corFundo = new Color(126, 157, 139);
		tela.setBackground(corFundo);
		tela.setVisible(true);
	}

}
