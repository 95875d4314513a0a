/*
 * A composite that holds two player modules, a VLCJ and a Template. Both start hidden and are
 * sized to fill it. play chooses a module from the element's player name and remembers it for
 * stop. Events from either module are forwarded to the one MainLayoutEventListener.
 */
package com.torletro.layout;

import com.torletro.interfaces.PlayerModule;
import com.torletro.media.MediaElement;
import com.torletro.template.Template;
import com.torletro.template.TemplateEventListener;
import com.torletro.vlc.VLCJ;
import com.torletro.vlc.VLCJEventListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import uk.co.caprica.vlcj.player.MediaPlayer;

public class MainLayout extends Composite {


	private VLCJ playable;
	private Template browsable;
	
	protected MainLayoutEventListener listener;
	private PlayerModule pm;
		
	public MainLayout(Composite parent) {
		super(parent, SWT.NONE);
		
		this.addControlListener(new ControlListener() {

			public void controlMoved(ControlEvent e) {
				
			}

			public void controlResized(ControlEvent e) {

				resize();		
			}
		});
		newPlayable();
		newBrowsable();
	}
	

	/**
	 * Relays each VLCJ event to the listener; available passes the VLCJ itself as the module.
	 */
	private void newPlayable() {
		playable = new VLCJ(this);
		playable.setVisible(false);
		playable.addVLCJEventListener(new VLCJEventListener(){
			public void playing(MediaPlayer mp) {
				listener.playing();

			}
			public void opening(MediaPlayer mp) {
				listener.opening();
			}

			public void newMedia(MediaPlayer mp) {
				listener.newMedia();				
			}

			public void finished(MediaPlayer mp) {
				listener.finished();				
			}

			public void available(VLCJ vlcj, boolean ready) {
				listener.available(vlcj, ready);				
			}

			public void stopped(MediaPlayer mp) {
				listener.stopped();
			}

			public void error(MediaPlayer mp) {			
				listener.error();
			}		});
		playable.init();
	}
	
	/**
	 * Relays Template events, ignoring isUrl; available passes the Template as the module.
	 */
	private void newBrowsable() {
		browsable = new Template(this);
		browsable.setVisible(false);
		browsable.addTemplateEventListener(new TemplateEventListener() {

			public void stopped(Template temp) {
				listener.stopped();
			}

			public void playing(Template temp) {
				listener.playing();
			}

			public void isUrl(String url) {
				
			}

			public void finished(Template temp) {
				listener.finished();
			}

			public void error(Template temp) {
				listener.error();
			}

			public void available(Template temp, boolean ready) {
				listener.available(temp, ready);
			}
			
		});
		browsable.init();
	}
	
	private void removeAll() {
		Control[] children = this.getChildren();
		for(int i = 0;i<children.length;i++) {		
			children[i].dispose();			
		}
	}
	
	/**
	 * Both modules always get the full client size, so whichever is visible fills the layout.
	 */
	public void resize() {
		playable.setBounds(0,0,getBounds().width,getBounds().height);
		browsable.setBounds(0,0,getBounds().width,getBounds().height);
		
	}


	public void init() {
	}
	
	/**
	 * Compares each child by identity with the module, so only that player stays visible.
	 */
	public void toggle(PlayerModule obj) {
		Control[] children = this.getChildren();
		for(int i=0;i<children.length;i++) {
			children[i].setVisible(children[i] ==  obj);
		}
	}

	public void play(MediaElement elem) {
		getPlayer(elem.player()).play(elem);	
	}


	/**
	 * "playable" picks the VLCJ; any other name, null included, picks the Template. The choice is
	 * kept in pm.
	 */
	private PlayerModule getPlayer(String player) {
		pm = browsable;
		if("playable".equals(player)) {
			pm = playable;			
		} else if("browsable".equals(player)) {
			pm = browsable;
		}
		return pm;
	}
	



	public void addMainLayoutEventListener(MainLayoutEventListener listener) {
		this.listener = listener;
	}


	/**
	 * Stops the module chosen by the last play; before any play pm is still null.
	 */
	public void stop() {
		pm.stop();
	}
}
