/*
 * Builds the screen from layout definitions. The constructor sizes a black stage from the config,
 * or to the whole display, and creates the MainLayout that stays on it. pack looks up the current
 * layout by id in the loaded document and rebuilds the stage. Each area either places the main
 * layout or adds a Frame for its source and template. Event callbacks from MainLayout pass
 * straight to the single LayoutEventListener.
 */
package com.torletro.layout;

import com.torletro.G;
import com.torletro.interfaces.PlayerModule;
import com.torletro.manager.Manager;
import com.torletro.manager.ManagerListener;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class LayoutManager extends Manager {
	
	protected int current;
	
	protected static final int TIME 	= 10;
	private Composite        stage;
	private LayoutEventListener listener;
	private MainLayout		  main;
	
	public LayoutManager(Composite parent) {

		
		filepath = G.pathto("layout");

		stage = new Composite(parent, SWT.NONE);
		
		
		int width = G.toInt(G.getConfigProperty("width"));
		int height = G.toInt(G.getConfigProperty("height"));
		// Both width and height must be positive to use the configured rectangle; otherwise the
		// stage takes the full display bounds.
		if(width >0 && height >0) {
			int x = G.toInt(G.getConfigProperty("x"));
			int y = G.toInt(G.getConfigProperty("y"));
			stage.setBounds(x, y, width, height);
		} else {
			stage.setBounds(parent.getDisplay().getBounds());
		}

		stage.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));		
		newMain();
	}

	/**
	 * Runs only once; after that, setLayout drives changes.
	 */
	public void init() {
		Logger.getAnonymousLogger().log(Level.INFO, "-- carrega lista layout.xml\n");
		if(!loaded) {
			current = G.getDefault(root);
			loaded = true;
			pack();
		}

		
	}

	/**
	 * Returns null when no document is loaded, when no layout has that id, or when the XPath query
	 * throws.
	 */
	protected Element getLayout(int id) {
		if(root != null ) {
			try {
				return (Element)XPath.selectSingleNode(root, "//layout[@id='"+id+"']");
			} catch (JDOMException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	


	public MainLayout getMain() {

		return	main;
	}
	
	
	public boolean changed() {
		if(hash!=null) {
			if(!hash.equals((G.getHash(root)))) {
				return false;
			}	
		}
		return true;
	}

	/**
	 * Rebuilds only when the id differs, but packed fires either way, so the listener must be set
	 * beforehand.
	 */
	public void setLayout(int id) {
		if(id!=this.current) {	
			current = id;	
			pack();
		}

		
		listener.packed();
	}
	
	/**
	 * Every child except main is disposed first, so old Frames and their timers go away. An area
	 * whose main flag is true only repositions main. An area lacking either fonte or template adds
	 * nothing.
	 */
	public void pack() {
		removeAll();
		Element layout = getLayout(current);
		if(layout!=null) {
			Iterator<Element> elems = layout.getChildren("area").iterator();
			System.out.println("Layout: "+current+" -areas: "+layout.getChildren("area").size());
			while(elems.hasNext()) {
				Element elem = elems.next();
				Rectangle rect = G.toBounds(elem.getAttributeValue("rect"), stage);
				
				if(G.toBool(elem.getAttributeValue("main"))) {
					main.setBounds(rect);
					continue;
				}
				
				if(elem.getAttribute("fonte")!=null && elem.getAttribute("template")!=null) {
					Frame frame = new Frame(stage, elem.getAttributeValue("fonte"));
					frame.setBackground(G.toColor(elem.getAttributeValue("background"), stage.getDisplay()));
					frame.setBounds(rect);
					frame.template(elem.getAttributeValue("template"));
					frame.init();
					
				}
				
			}		
		} else {
			// A missing layout still marks loading as done, leaving the stage with only main.
			loaded = true;
		}		

	}

	/**
	 * Shows only the given stage child and hides the rest; untoggle does the reverse.
	 */
	protected void toggle(Composite comp) {
		Control[] children = stage.getChildren();
		for(int i=0;i<children.length;i++) {
			children[i].setVisible(children[i]==comp);
		}
	}	
	
	protected void untoggle(Composite comp) {
		Control[] children = stage.getChildren();
		for(int i=0;i<children.length;i++) {		
				children[i].setVisible(children[i]!=comp);			
		}
	}	
	
	/**
	 * Forwards each MainLayout event to the listener; available drops the ready flag and passes
	 * just the module.
	 */
	private void newMain() {
		main = new MainLayout(stage);
		main.setBackground(stage.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		main.setBounds(stage.getBounds());
		main.addMainLayoutEventListener(new MainLayoutEventListener() {

			public void stopped() {
				listener.stopped();
			}

			public void playing() {
				listener.playing();
			}

			public void opening() {
				listener.opening();
			}

			public void newMedia() {
				listener.newMedia();
			}

			public void finished() {
				listener.finished();
			}

			public void error() {
				listener.error();
			}


			public void available(PlayerModule pm, boolean ready) {

				listener.available(pm);			
			}
		});
		main.init();
	}

	private void removeAll() {
		Control[] children = stage.getChildren();
		for(int i = 0;i<children.length;i++) {
			if(children[i]!=main) {
				children[i].dispose();
			}
		}
	}

	public ManagerListener listener() {
		return listener;
	}
	
	public void addLayoutEventListener(LayoutEventListener listener) {
		this.listener = listener;		
	}
	
	/**
	 * main is disposed explicitly, since removeAll always skips it.
	 */
	public void release() {
		main.dispose();
		removeAll();
	}
	
}
