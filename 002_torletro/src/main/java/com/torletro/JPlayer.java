package com.torletro;

import com.torletro.interfaces.PlayerModule;
import com.torletro.layout.LayoutEventListener;
import com.torletro.layout.LayoutManager;
import com.torletro.manager.PlaylistLoader;
import com.torletro.media.Feed;
import com.torletro.media.FeedManager;
import com.torletro.media.Media;
import com.torletro.media.MediaElement;
import com.torletro.media.MediaManager;
import com.torletro.media.events.FeedManagerEventListener;
import com.torletro.media.events.MediaManagerEventListener;
import com.torletro.xml.XML;
import com.torletro.xml.XMLEventListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Entry point of the player: reads the config, builds the feed, media and layout managers, then
 * keeps the SWT event loop running until the window is disposed.
 */
public class JPlayer {

	/** versao release do player 4TorleTro */
	private final static String VERSION = "2.4.5974";
	
	private final static String ASCII = "\n 4TORLETRO \n\n -- Ver. "+VERSION+" -- Acme Labs --\n";

	private Display display;
	
	protected Shell shell;
	
	private LayoutManager layout;
	
	protected MediaManager manager;
	
	private FeedManager feed;
	
	public static void main(String[] args) {
		
		/* passa os argumentos para a sessao do player */
		Session.put("args", args);
		
		/* impreme no terminal algumas informacoes basicas */
		System.out.println(ASCII);
		
		/* rotina para impredir ao terminal algumas 
		 * informacoes do sistema */
		info();
		
		/* carrega o gerenciador grafico */
		new JPlayer().init();
	}
	
	/**
	 * Runs on the thread that creates the Display; that thread alone may touch SWT widgets, so
	 * callbacks from other threads reach the UI through display.asyncExec.
	 */
	private void init(){
		
		/* sobe a display principal do programa */
		display = new Display();
		
		/* captura todos os eventos do display */
		display.addFilter(SWT.KeyDown, new Listener() {
			// The filter is on the Display, so these keys act whichever widget holds focus,
			// including the player modules inside the shell.
			@Override public void handleEvent(Event evt) {
				switch (evt.keyCode) {
					case SWT.F11: shell.setFullScreen(! shell.getFullScreen()); break;
					// Key code 64 closes the window and ends the JVM at once, without the
					// layout.release() done in shellClosed.
					case 64: shell.close(); shell.dispose(); System.exit(0); break;
					// ESC only leaves full screen; it never closes the player.
					case SWT.ESC: if(shell.getFullScreen()) shell.setFullScreen(false); break;
				}
			}
		});
		
		/* inicializa a janela de mediacao */
		if(G.getOperatingSystem().equals("win"))
			/* com borda, titulo e botoes no windows */
			shell = new Shell(display, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX);
		else
			/* sem alwaysOnTop no linux */
			shell = new Shell(display);
		
		/* posiona o cursor fora da area da janela */
		display.setCursorLocation(display.getBounds().width, display.getBounds().height);
		
		/* configura o player principal */
		config();
		
		/* personalisa a largura e altura */
		int width = G.toInt(G.getConfigProperty("width"));
		// Width and height both above zero switch to a custom window; if either is zero or
		// negative the shell takes the whole display.
		int height = G.toInt(G.getConfigProperty("height"));
		/* posiciona o palco */
		if(width > 0 && height > 0){
			/* caso largura e altura sejam maiores que zero personaliza o tamanho */
			int positionX = G.toInt(G.getConfigProperty("x"));
			int positionY = G.toInt(G.getConfigProperty("y"));
			// The x and y properties are read only in this branch, so they are ignored when the
			// size is not set.
			shell.setBounds(positionX, positionY, width, height);
		}else{
			/* caso contrario inicia maximizado */
			shell.setBounds(display.getBounds());
		}
		shell.setText("4TorleTro Player");
		
		/* vai chamar quando o usuario fechar a janela */
		shell.addShellListener(new ShellAdapter() {
			// System.exit is needed because the playlist loader and the timer can hold live
			// threads that would keep the JVM running after the window closes.
			@Override public void shellClosed(ShellEvent event) {
				/* limpa o palco com todos os seus layout e players */
				if(layout != null) layout.release();
				
				/* mata qualquer processo restante */
				System.exit(0);
			}
		});
		
		/* mostra a janela de mediacao */
		shell.open();
		
		/* define o cursor personalisado para display */
		shell.setCursor(getCursor());
        
		/* maximiza o palco no monitor */
		shell.setFullScreen(true);
        
        /* tipicamente um display eh executado enquanto a janela
         * de mediacao nao eh fechada */
        while (!shell.isDisposed())
        	/* le e espacha todos os eventos das janelas */
            if (!display.readAndDispatch())
            	/* como nao ha interacao de janelas, eh entao colocado em espera */
                display.sleep();
            
        /* finaliza o player e libera todas as recursos na janela
         * de mediacao */
        display.dispose();
        /* fim do player de midia */
        
	}
	
	/**
	 * funcao de impressao de informacoes do sistema local
	 */
	public static void info(){
		System.out.println(" -- processadores disponiveis (nucleos): " + Runtime.getRuntime().availableProcessors());
		System.out.println();
		System.out.println(" -- memoria livre (bytes): " + Runtime.getRuntime().freeMemory());
		long maxMemory = Runtime.getRuntime().maxMemory();
		System.out.println(" -- maximo de memoria disponivel (bytes): " + (maxMemory == Long.MAX_VALUE ? "sem limite" : maxMemory));
		System.out.println(" -- memoria total (bytes): " + Runtime.getRuntime().totalMemory());
		System.out.println();
		// Get a list of all filesystem roots on this system
		File[] roots = File.listRoots();
		// For each filesystem root, print some info
		for (File root : roots) {
			System.out.println(" -- sistema de arquivos: " + root.getAbsolutePath());
			System.out.println(" -- espaco total (bytes): " + root.getTotalSpace());
			System.out.println(" -- espaco livre (bytes): " + root.getFreeSpace());
			System.out.println(" -- espaco utilizado (bytes): " + root.getUsableSpace());
		}
		System.out.println();
	}
	
	/**
	 * Holds at most one pending removal of timed content; ready() cancels the old one before
	 * scheduling another, and finished() cancels it when playback ends first.
	 */
	private Timer timer = null;
	
	/**
	 * Le e trata o arquivo de configuracao do JPlayer
	 */
	private void config(){
		
		System.out.println("Config()");
		
		XML xml = new XML();
		
		xml.addXMLEventListener(new XMLEventListener() {
			// Managers are created in order feed, media, layout, since the layout callbacks call
			// manager and the media callbacks call feed. The playlist loader starts last, once
			// layout exists.
			@Override public void loaded(Document[] doc, String[] args) {
				
				// Only the first loaded document is used as the configuration root.
				G.configure(doc[0].getRootElement());
				
				Logger.getAnonymousLogger().log(Level.INFO, " -- CONFIG " + args[0] + " carregado, inicializar layout\n");
				
				newFeedManager();
				
				newMediaManager();
				
				newLayoutManager();
				
				new PlaylistLoader(layout).start();
			}
			
			@Override public void error(Exception e, String filename) {
				Logger.getAnonymousLogger().log(Level.SEVERE, " -- CONFIG erro ao carregar e validar " + filename + "\n");
				e.printStackTrace();
			}
		});
		
		// The config is read before the shell gets its bounds, because the width, height, x and y
		// properties come from it.
		xml.load(G.pathto("config"));
		
	}
	
	private void newLayoutManager() {
		layout = new LayoutManager(shell);
		layout.addLayoutEventListener(new LayoutEventListener() {
			@Override public void error(Exception e, String filename) {
				Logger.getAnonymousLogger().log(Level.SEVERE, " -- MAIN erro ao carregar ou validar " + filename + "\n");
				// On a layout error the layout is still packed, so playback carries on; a reload
				// calls this from its timer thread, so the pack is posted to the UI thread.
				display.asyncExec(new Runnable() {
					@Override public void run() { layout.pack(); }
				});
			}
			
			@Override public void loaded(String file) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- LAYOUT " + file + " carregado\n");
			}
			
			@Override public void updated(String file) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- LAYOUT " + file + " atualizado, inicializa o gerenciador de midias\n");
			}
			
			@Override public void initialized() {
				manager.load();
			}
			
			@Override public void packed() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- LAYOUT renderizado, chama o proximo\n");
				manager.next();
			}
			
			@Override public void available(final PlayerModule pm) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MAIN saida de video disponivel\n");
				// This callback can come from a player thread, so the toggle is posted to the UI
				// thread.
				display.asyncExec(new Runnable() {
					@Override public void run() {
						Logger.getAnonymousLogger().log(Level.INFO, " -- MAIN alternar dispositivo playback para " + pm.getClass() + "\n");
						layout.getMain().toggle(pm);
					}
				});
			}
			
			@Override public void stopped() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MAIN playback finalizado, chama o proximo\n");
				manager.next();
			}
			
			@Override public void playing() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MAIN playback executando\n");
			}
			
			@Override public void opening() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MAIN abrindo midia\n");
			}
			
			@Override public void finished() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MAIN playback terminou, chama o proximo\n");
				
				// A feed item ending while timed content is still scheduled returns without
				// calling next(); the timer will advance instead, which avoids skipping two items.
				if(manager.feedPlaying){
					manager.feedPlaying = false;
					
					if(manager.currentElemTimed != null && manager.currentElemTimed.isTimed()){
						return;
					}
				}
				
				// Content that ended before its scheduled time drops the timed flag and cancels
				// the timer, so that next() is called only once.
				if(manager.currentElemTimed != null 
						&& manager.currentElemTimed.isTimed()){
					manager.currentElemTimed.setTimed(false);
					if(timer != null){
						Logger.getAnonymousLogger().log(Level.INFO, " -- MAIN playback terminou, fim de contéudo agendado. Tempo do conteúdo menor do que agendado no manager\n");
						timer.cancel(); timer = null;
					}
				}
				
				manager.next();
			}
			
			@Override public void error() {
				Logger.getAnonymousLogger().log(Level.WARNING, " -- MAIN erro no playback, chama o proximo\n");
				manager.next();
			}
			
			@Override public void newMedia() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MAIN nova midia\n");
			}
		});
		layout.load();
		
	}
	
	protected void newMediaManager() {
		manager = new MediaManager();
		manager.addMediaManagerEventListener(new MediaManagerEventListener() {
			@Override public void skip() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA pulou midia\n");
				manager.next();
			}
			
			@Override public void error(Exception e, String filename) {
				Logger.getAnonymousLogger().log(Level.SEVERE, " -- MAIN erro ao carregar ou validar " + filename + "\n");
			}
			
			@Override public void loaded(String file) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA " + file + " carregado\n");
			}
			
			@Override public void updated(String file) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA " + file + " atualizado\n");
			}
			
			@Override public void reseted() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA iterator chegou ao fim e foi reiniciado\n");
			}
			
			@Override public void feed(Element element) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA chama noticia\n");
				feed.parse(element);
			}
			
			@Override public void waiting() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA esperando proxima carga\n");
			}
			
			// Timed elements are taken off the stage after duration() seconds even if still
			// playing; for example a duration of 15 fires after 15000 ms.
			@Override public void ready(final MediaElement elem) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA pronto: " + elem.path() + ", aguardando alternar dispositivo playback\n");
				elem.log();
				if(elem.isTimed()){
					Logger.getAnonymousLogger().log(Level.INFO, "Agenda a remoção do conteúdo(" + elem.path() + ")  do palco");
					if(timer != null){
						timer.cancel();
					}
					// Timer runs its task on its own thread, not the UI thread, so manager.next()
					// is called from there.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override public void run() {
							Logger.getAnonymousLogger().log(Level.INFO, "Removendo do conteúdo  do palco");
							// Reads manager.currentElemTimed when the timer fires, not the elem
							// captured at scheduling time.
							manager.currentElemTimed.setTimed(false);
							manager.next();
						}
					}, elem.duration()*1000L);
				}
				layout.getMain().play(elem);
			}
			
			@Override public void picked(Element elem) {
				Media media = new Media(elem);
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA elemento: { type: " + media.type() + ", path: " + media.path() + " }\n");
				manager.validate(media);
			}
			
			@Override public void layout(final int id) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA elemento layout \"" + id + "\"\n");
				// Changing the layout touches widgets, so it is posted to the UI thread.
				display.asyncExec(new Runnable() {
					@Override public void run() { 
						Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA seta layout \"" + id + "\"\n");
						layout.setLayout(id); 
					}
				});
			}
			
			@Override public void initialized() {
				Logger.getAnonymousLogger().log(Level.INFO, "-- carrega lista news.*.xml\n");
				feed.loadAll();
			}
			
			@Override public void schedule(MediaElement elem, MediaManagerEventListener listener) {
				/* nao a necessidade de se agendar uma classe MediaElement, 
				 * entao nao eh usado aqui */
			}
			
			@Override public void changed() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA alterado (hora, hash, coordenada, etc)\n");
			}
		});
	}
	
	private void newFeedManager(){
		feed = new FeedManager();
		feed.addFeedManagerEventListener(new FeedManagerEventListener() {
			@Override public void initialized() { /* fonte rss nao usa inicializar */ }
			
			@Override public void ready(MediaElement elem) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- RSS pronto: " + elem.path() + ", aguardando alternar dispositivo playback\n");
				elem.log();
				layout.getMain().play(elem);
			}
			
			@Override public void skip() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- RSS pulou noticia\n");
				manager.next();
			}
			
			@Override public void waiting() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- RSS esperando proxima carga\n");
				manager.next();
			}
			
			@Override public void reseted() {
				Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA iterator chegou ao fim e foi reiniciado\n");
			}
			
			@Override public void error(Exception e, String filename) {
				Logger.getAnonymousLogger().log(Level.SEVERE, " -- RSS erro ao carregar ou validar " + filename + "\n");
			}
			
			@Override public void updated(String file) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- RSS " + file + " atualizado\n");
			}
			
			@Override public void loaded(String file) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- RSS " + file + " carregado\n");
				// Starts playback when the first RSS file loads, or again while no valid item
				// exists yet; the loaded flag then stops further restarts.
				if(!manager.loaded || !manager.existAny){
					manager.loaded = true;
					manager.next();
				}
			}
			
			@Override public void picked(Element elem) {
				
				Feed media = new Feed(elem);
				Logger.getAnonymousLogger().log(Level.INFO, " -- RSS elemento: { type: " + media.type() + ", path: " + media.path() + " }\n");
				/* ao validar uma noticia este retornara true.
				 * este dado eh usado na verificacao da funçao loaded */
				boolean valid = feed.validate(media);
				// Using OR means one valid item is enough to set existAny; a later invalid item
				// never clears it.
				manager.existAny |= valid;
			}
			
			@Override public void info(int id) {
				Logger.getAnonymousLogger().log(Level.INFO, " -- RSS id da fonte (-1 automatico): " + id + "\n");
			}
		});
	}
	
	/**
	 * gera um cursos para display (ponteiro do mouse).
	 * este cursor eh transparente
	 * 
	 * @return o elemento SWT do cursor transparente
	 */
	public Cursor getCursor(){
		/* cada cursor deve ser uma combinacao 2-tuple, 
		 * no caso abejo combina 1 cor branca com uma cor preta */
		Color white = display.getSystemColor(SWT.COLOR_WHITE);
		Color black = display.getSystemColor(SWT.COLOR_BLACK);
		// A 1-bit 16x16 image has pixel index 0 (white) by default, and marking 0 as transparent
		// makes the whole cursor invisible.
		PaletteData palette = new PaletteData(new RGB[] { white.getRGB(), black.getRGB() });
		// Depth 1 allows only two palette entries, so the palette must hold exactly two colors.
		ImageData sourceData = new ImageData(16, 16, 1, palette);
		/* define este pixel como transparente, ou jah que temos
		 * no maximo uma cor sera transparente */
		sourceData.transparentPixel = 0;
		/* todos os pixels da imagem valem 0 (branco), que eh o
		 * pixel transparente, entao o cursor fica invisivel */
		
		return new Cursor(display, sourceData, 0, 0);
	}
	
}
