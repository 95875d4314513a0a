/*
 * Base for modules driven by one XML file. load parses filepath asynchronously through XML and
 * reports through listener(). On success root is stored, and only when changed() reports a
 * difference are hash refreshed and init() run before updated is sent. initialized follows both
 * success and error.
 */
package com.torletro.manager;

import com.torletro.G;
import com.torletro.interfaces.Module;
import com.torletro.xml.XML;
import com.torletro.xml.XMLEventListener;

import org.jdom.Document;
import org.jdom.Element;

public abstract class Manager implements Module {
	protected Element root;
	protected String hash;
	protected String filepath;

	public boolean loaded = false;

	public void load() {
		XML xml = new XML();
		xml.addXMLEventListener(new XMLEventListener() {
			@Override
			public void loaded(Document[] doc, String[] files) {
				root = doc[0].getRootElement();
				listener().loaded(files[0]);

				if (changed()) {
					// The hash is taken after the changed() check, so changed() still compares
					// against the previous document.
					hash = G.getHash(root);
					init();
					listener().updated(files[0]);
				}
				
				listener().initialized();
			}

			@Override
			public void error(Exception e, String file) {
				e.printStackTrace();
				listener().error(e, file);
				listener().initialized();
			}
		});
		xml.load(filepath);
	}
}
