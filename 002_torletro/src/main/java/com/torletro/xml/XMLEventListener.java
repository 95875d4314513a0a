/*
 * Receives parsed documents with their file names, or a failure with its path.
 */
package com.torletro.xml;

import org.jdom.Document;

public interface XMLEventListener {
  public void loaded(Document[] doc, String[] url);
  public void error(Exception e, String url);
}
