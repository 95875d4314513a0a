/*
 * SWT composite that shows media in an embedded Browser and reports its state to a
 * TemplateEventListener. init must run before play, resize or dispose, since it creates the
 * browser. It also registers a JavaScript function named unloadAll. play queues work on the UI
 * thread. URLs load directly. Other content is rendered as HTML: SWF markup from a Media, or a
 * generated Flash embed page for a Feed. Page load completion reports `available`. A page calling
 * unloadAll reports `finished`.
 */
package com.torletro.template;

import com.torletro.G;
import com.torletro.interfaces.PlayerModule;
import com.torletro.media.Feed;
import com.torletro.media.Media;
import com.torletro.media.MediaElement;

import java.io.File;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Composite;

public class Template extends Composite implements PlayerModule {

	private TemplateEventListener listener;
	private Browser browser;

	public Template(Composite parent) 
	{
	  super(parent, SWT.NONE);
	  
	  // Starts filling the parent's client area; later size changes go through the control
	  // listener.
	  setBounds(getParent().getClientArea());
	  setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
	  
	  addControlListener(new ControlListener() {
		
		@Override
		public void controlResized(ControlEvent arg0) {
			// resize touches the browser, so a resize before init hits a null field.
			resize();
		}
		
		@Override
		public void controlMoved(ControlEvent arg0) {
		}
	  });
	}

	@Override
	public void init() {
		browser = new Browser(this, SWT.NONE);
		
		browser.setBounds(getClientArea());
		browser.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		browser.setJavascriptEnabled(true);
		browser.addProgressListener(new ProgressAdapter() {
			public void completed (ProgressEvent progress) {
				// Fires after every completed load, including HTML set with setText.
				listener.available((Template) browser.getParent(), true);
			}
		});
		
		// The generated Flash page's done() calls unloadAll, which reaches the no-argument trigger
		// below and reports the template finished.
		CustomFunction cf = new CustomFunction(browser, "unloadAll");
		cf.addFunctionEventListener(new FunctionEventAdapter() {
			
			@Override
			public void trigger(Object[] trigger) {
			}

			@Override
			public void trigger() {
				listener.finished((Template) browser.getParent());
			}
		});
	}
	
	@Override
	public void play(final MediaElement elem) {
		final String path = elem.path();
		
		// SWT widgets may only be touched on the UI thread, so the load is queued with asyncExec.
		getDisplay().asyncExec(new Runnable() {
	         // this method will be run by the UI thread
	         public void run() {
	        	 // The queued runnable can run after dispose, hence this check.
	        	 if ( !isDisposed() ) {
	        		 if (G.isUrl(path)) {
	        			 listener.isUrl(path);
	        			 browser.setUrl(path);
	        		 } else {
		        		 try {
		        			 // Non-URL elements are cast by type: SWF to Media, anything else to
		        			 // Feed; a mismatch throws ClassCastException, which is reported
		        			 // through listener.error.
		        			 if (elem.type().equals("SWF"))
		        				 browser.setText(((Media) elem).getSWF(getBounds().width, getBounds().height));
		        			 else
		        				 browser.setText(newFlash((Feed) elem));
		        		 } catch (ClassCastException e) {
		        			 e.printStackTrace();
		        			 listener.error((Template) browser.getParent());
		        		 }
	        		 }
	        	 }
	         }
	      });
	}
	
	@Override
	public void play(final String content) {
		getDisplay().asyncExec(new Runnable() {
	         // this method will be run by the UI thread
	         public void run() {
	        	 if ( !isDisposed() ) {
	        		 if (G.isUrl(content)) {
	        			 listener.isUrl(content);
	        			 browser.setUrl(content);
	        		 } else {
		        		 try {
		        			 browser.setText(content);
		        		 } catch (ClassCastException e) {
		        			 e.printStackTrace();
		        			 listener.error((Template) browser.getParent());
		        		 }
	        		 }
	        	 }
	         }
		});
	}
	
	private String newFlash(Feed elem) {
		File file = new File(elem.path());
		
		// The same random value goes into the FlashVars and the src query, so repeated plays of
		// one file produce different src URLs.
		String uuid = UUID.randomUUID().toString();
		
		String vars  = elem.args().encode() + "&dummy=" + uuid;
		String filename = file.getAbsolutePath() + "?dummy=" + uuid;
		
		StringBuilder sb = new StringBuilder();
		sb.append("<html>\n");
		sb.append("<script type=\"text/javascript\">\n");
		sb.append("function done() {\n");
		sb.append("unloadAll();\n");
		sb.append("}\n");
		sb.append("</script>\n");
		sb.append("<body style=\"margin:0;width:100%;overflow:hidden;background:black\">\n");
		// Embed size is fixed to the bounds at build time, in pixels.
		sb.append("<embed id=\"plugin\" name=\"plugin\" width=\"" + getBounds().width + "\" height=\"" + getBounds().height + "\" \n");
		sb.append("allowScriptAccess=\"sameDomain\" scale=\"default\" wmode=\"transparent\" src=\"" + filename + "\" \n");
		sb.append("type=\"application/x-shockwave-flash\" FlashVars=\"" + escape(vars) + "\">\n");
		sb.append("</body>\n");
		sb.append("</html>");
		
		return sb.toString();
	}

	private String escape(String vars) {
		// Only double quotes are removed, so the value cannot end the FlashVars attribute early.
		return vars.replace("\"", "");
	}
	
	@Override
	public void stop() {
	}

	public void resize()
	{	
		browser.setSize(getBounds().width, getBounds().height);
	}
	
	@Override
	public void dispose() {
		// The browser is stopped and closed before the composite and its children are disposed.
		browser.stop();
		browser.close();
		browser.dispose();
		
		super.dispose();
	}
	
	public void addTemplateEventListener(TemplateEventListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The JavaScript arguments are ignored and the no-argument trigger is always called, so a
	 * listener must be registered before the page calls the function.
	 */
	class CustomFunction extends BrowserFunction {
		private FunctionEventAdapter listener;
		
		CustomFunction(Browser browser, String name) {
			super(browser, name);
		}
		
		public void addFunctionEventListener(FunctionEventAdapter listener)
		{
			this.listener = listener;
		}
		
		@Override
		public Object function(Object[] arguments) {
			System.out.println("-- trigger\n");
			
			listener.trigger();
			
			return null;
		}
	}

}
