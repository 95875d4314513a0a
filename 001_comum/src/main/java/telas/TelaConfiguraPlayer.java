package telas;

import comum.Mensagens;

import controladores.Configuracao;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TelaConfiguraPlayer extends JFrame{
	private static final long serialVersionUID = 1L;
	private JLabel rotuloIdPonto;
	private JLabel rotuloEnderecoServidor;
	private JLabel rotuloGeorreferenciado; 
	private JTextField campoIdPonto;
	private JTextField campoEnderecoServidor;
	private ButtonGroup grupoGeorreferenciado; 
	private JRadioButton simGeorreferenciado, naoGeorreferenciado; 
	private JButton botaoConfigurarPlayer, botaoCancelarConfiguracaoPlayer;
	private JPanel painel;
	private SelecaoListaIdiomas selecaoListaIdiomas;

	/**
	 * The construction order matters: texts need the loaded bundle, and the fields need
	 * carregarConfiguracoes to have run first.
	 */
	public TelaConfiguraPlayer(){
		super(Mensagens.obtemMensagem("titulo_tela_configuracoes_player"));
		setSize(600, 300);
		setLocationRelativeTo(null);
		// When the screen is created from criaTela, this is replaced by EXIT_ON_CLOSE.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// Instanciando o SelecaoListaIdiomas.
		selecaoListaIdiomas = new SelecaoListaIdiomas();
		
		// Definindo o rotulo ID Ponto.
		rotuloIdPonto = new Rotulo(Mensagens.obtemMensagem("rotulo_id_ponto"));
		
		// Carregando as configurações salvas.
		Configuracao.carregarConfiguracoes();
		
		// Definindo o campo ID Ponto e carregando o valor salvo.
		campoIdPonto = new JTextField(Configuracao.getIdPonto(), 4);
		
		// Definindo o rotulo Endereço Servidor.
		rotuloEnderecoServidor = new Rotulo(Mensagens.obtemMensagem("rotulo_endereco_servidor"));
		
		// Definindo o campo Endereço Servidor e carregando o valor salvo.
		campoEnderecoServidor = new JTextField(Configuracao.getEnderecoServidor(), 300);
		
		// Definindo o rotulo Georreferenciado.
		rotuloGeorreferenciado = new Rotulo(Mensagens.obtemMensagem("rotulo_georreferenciado"));
		
		// Definindo o botão Configurar Player.
		botaoConfigurarPlayer = new JButton(Mensagens.obtemMensagem("botao_confirmar_configuracoes"));
		
		//Definindo o botão Cancelar Configuração.
		botaoCancelarConfiguracaoPlayer = new JButton(Mensagens.obtemMensagem("botao_cancelar"));
		
		// Definindo ação de salvar as configurações para o botão Configurar Player.
		adicionarEventoConfiguracao();

		// Adicionando botões Sim/Não Georreferenciado.
		adicionarBotoesGeorreferenciado();
		
		// Adicionando os elementos na tela.
		incluirElementosTela();
	}
	
	public void adicionarEventoConfiguracao(){
		// Definindo ação de salvar as configurações para o botão Configurar Player.
		botaoConfigurarPlayer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// Definindo os valores das variáveis com as configurações da aplicação.
				Configuracao.setIdPonto(campoIdPonto.getText());
				// The value typed on screen is stored with /flash/rotinas/ appended.
				Configuracao.setEnderecoServidor(campoEnderecoServidor.getText());

				if(simGeorreferenciado.isSelected()){
					Configuracao.setGeorreferenciado("1");
				}else{
					Configuracao.setGeorreferenciado("0");
				}
				
				try{
					// Salvando as configurações.
					if(Configuracao.salvarConfiguracoes()){		
						JOptionPane.showMessageDialog(null, Mensagens.obtemMensagem("sucesso_configuracoes_aplicadas"), Mensagens.obtemMensagem("titulo_tela_configuracoes_player"), JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, Mensagens.obtemMensagem("erro_configuracoes"), Mensagens.obtemMensagem("titulo_tela_configuracoes_player"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		
		botaoCancelarConfiguracaoPlayer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// Closes without saving; in-memory values already loaded stay unchanged.
				dispose();
			}
		});
		
	}
	
	private void adicionarBotoesGeorreferenciado(){
		// Definindo o botão Sim Georreferenciado.
		simGeorreferenciado = new JRadioButton(Mensagens.obtemMensagem("rotulo_sim"));
		
		// Definindo o botão Não Georreferenciado.
		naoGeorreferenciado = new JRadioButton(Mensagens.obtemMensagem("rotulo_nao"));
		
		// Carregando o valor configurado para georreferenciamento e
		// definindo qual dos botões estarão selecionados.
		String georreferenciado = Configuracao.getGeorreferenciado();
		// Only "1" means yes; any other value, empty or null included, selects no.
		if("1".equals(georreferenciado)){
			simGeorreferenciado.setSelected(true);
		}else{
			naoGeorreferenciado.setSelected(true);
		}
		
		// Criando o grupo para os botões Sim/Não.
		grupoGeorreferenciado = new ButtonGroup();
		
		// Adicionando os botões ao grupo.
		grupoGeorreferenciado.add(simGeorreferenciado);
		grupoGeorreferenciado.add(naoGeorreferenciado);
	}
	
	private void incluirElementosTela(){
		// Criando um painel para os elementos da tela de configuração do player.
		painel = new JPanel();
		// The panel becomes the content pane before the layout is built, and the layout is set
		// only at the end.
		setContentPane(painel);
				
		// Definindo o layout do painel.
		GroupLayout layout = new GroupLayout(painel);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		
		//Definindo a maneira horizontal de adicionar elementos no painel.
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(rotuloIdPonto)
						.addComponent(rotuloEnderecoServidor)
						.addComponent(rotuloGeorreferenciado)
						.addComponent(botaoConfigurarPlayer))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(campoIdPonto)
						.addComponent(campoEnderecoServidor)
						.addGroup(layout.createSequentialGroup()
								.addComponent(simGeorreferenciado)
								.addComponent(naoGeorreferenciado))
						.addComponent(botaoCancelarConfiguracaoPlayer))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(selecaoListaIdiomas)));
		
		// Definindo a maneira vertical de adicionar elementos no painel.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(selecaoListaIdiomas))
				.addGap(30)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(rotuloIdPonto)
						.addComponent(campoIdPonto))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(rotuloEnderecoServidor)
						.addComponent(campoEnderecoServidor))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(rotuloGeorreferenciado)
						.addComponent(simGeorreferenciado)
						.addComponent(naoGeorreferenciado))
				.addGap(50)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(botaoConfigurarPlayer)
						.addComponent(botaoCancelarConfiguracaoPlayer)));
		
		// Definindo o painel da tela de acordo com o layout especificado acima.
		painel.setLayout(layout);
	}
}
