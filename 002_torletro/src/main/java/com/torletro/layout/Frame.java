/*
 * A composite that shows a template file inside a Template child and reloads it every two minutes.
 * A timer calls init, and init posts the rendering to the display thread. There it builds an HTML
 * page that embeds the file at the frame's current size and passes the source list and media paths
 * as FlashVars. The resize and dispose listeners keep the child filling the frame and release it
 * with the frame.
 */
package com.torletro.layout;

import com.torletro.G;
import com.torletro.template.Template;
import com.torletro.template.TemplateEventListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class Frame extends Composite {
	
	private Timer timer;
	private String list;
	private Template temp;
	private String template;
	
	public Frame(Composite parent,String list) {
		super(parent, SWT.NONE);
		
		// The child Template is disposed along with the frame.
		this.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				temp.dispose();
			}

		});
		
		
		
		this.addControlListener(new ControlListener() {

			public void controlMoved(ControlEvent e) {
				
			}

			public void controlResized(ControlEvent e) {

				resize();		
			}
		});
		
		
		
		this.list = list;
		timer = new Timer();
		try {
		    // First run after 100 ms, then every 120000 ms, which is two minutes.
		    timer.scheduleAtFixedRate(templateTask = new TemplateTask(), 100, 60000*2);
		}
		catch (SWTException swtEx)  {
			Logger.getAnonymousLogger().log(Level.WARNING, "Frame.init()" + swtEx.getCause());
			timer.cancel();
		}
		temp = new Template(this);
		
		temp.addTemplateEventListener(new TemplateEventListener() {

			public void stopped(Template temp) {
				
			}

			public void playing(Template temp) {
				
			}

			public void isUrl(String url) {
				
			}

			public void finished(Template temp) {
				
			}

			public void error(Template temp) {
				
			}

			public void available(Template temp, boolean ready) {
				
			}
			
		});
		temp.init();
	}

	protected void resize() {
		temp.setBounds(new Rectangle(0,0,getBounds().width,getBounds().height));
		
	}
	
	class TemplateTask extends TimerTask {
		public void run() {
			init();
		}
	}

	TemplateTask templateTask;
	
	/**
	 * Runs on the timer thread; until template() is set the path ends in the text null, as Java
	 * concatenation renders a null String that way.
	 */
	public void init() {
		final File file = new File(G.pathto("templates")+template);
		if(file.exists()) {
			// asyncExec moves the work to the display thread, the only thread SWT lets touch
			// widgets.
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					// A layout change may have disposed the frame since the timer posted this.
					if (isDisposed()) return;
					// A fresh UUID gives each reload a distinct source URL and FlashVars string.
					String uuid = UUID.randomUUID().toString();
					final String vars = "rssfeed="+list+"&apppath="+G.pathto("videos")+"&imgpath="+G.pathto("images")+"&dummy="+uuid;
					final String filename = file.getAbsolutePath() + "?dummy="+uuid;
					StringBuilder sb = new StringBuilder();
					sb.append("<html>\n");
					sb.append("<body style=\"margin:0;width:100%;overflow:hidden;background:black;\">\n");
					// Width and height are read at run time, so each reload uses the frame's
					// latest bounds.
					sb.append("<embed id=\"plugin\" name=\"plugin\" width=\"" + Frame.this.getBounds().width + "\" height=\"" + Frame.this.getBounds().height + "\" \n");
					sb.append("allowScriptAccess=\"sameDomain\" scale=\"default\" wmode=\"transparent\" src=\""+ filename +"\" \n");
					sb.append("type=\"application/x-shockwave-flash\" FlashVars=\""+escape(vars)+"\">\n");
					sb.append("</body>\n");
					sb.append("</html>");
					temp.play(sb.toString());
				}
			});
		}	
	}
	
	/**
	 * Removes double quotes so the values cannot end the FlashVars attribute early.
	 */
	private String escape(String vars) {
		return vars.replace("\"", "");
	}

	public void template(String val) {
		template = val;
	}
	
	/**
	 * The timer is cancelled before disposal so no further reloads are posted for this frame.
	 */
	public void dispose() {
		timer.cancel();
		timer = null;
		super.dispose();
	}

}
