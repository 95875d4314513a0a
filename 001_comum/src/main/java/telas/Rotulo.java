/*
 * A JLabel shown in bold 16-point Serif.
 */
package telas;

import java.awt.Font;

import javax.swing.JLabel;

public class Rotulo extends JLabel{
	
	private static final long serialVersionUID = 1L;

	public Rotulo(String titulo){
		super(titulo);
		setFont(new Font("Serif", Font.BOLD, 16));
	}
}
