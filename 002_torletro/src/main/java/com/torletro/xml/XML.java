/*
 * Loads XML files with JDOM and reports through one XMLEventListener, which must be registered
 * before load(). A path containing '*' selects every matching file in its directory, and any other
 * path is parsed as a single file. Results arrive as parallel arrays of documents and names, and
 * failures go to error() with the path as given.
 */
package com.torletro.xml;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XML {
  private XMLEventListener listener;
  private SAXBuilder builder;
  
  public void addXMLEventListener(XMLEventListener listener) {
    this.listener = listener;
  }
  
  public void load(String url) {
    // Only the last path segment works as a pattern; the parent directory is taken literally.
    if(url.indexOf("*") != -1) {
      final File file = new File(url).getAbsoluteFile();
      File parent = file.getParentFile();
      
      String[] files = parent.list(new FilenameFilter() {
        public boolean accept(File path, String name) {
          return name.matches(regxEscape(file.getName()));
        }
      });
    
      // list() returns null if the parent is not a readable directory, reported like a missing
      // file.
      if(files == null) {
        listener.error(new IOException(), url);
        return;
      }
      int len = files.length;
      Document[] docs = new Document[len];

      builder = new SAXBuilder();
      // External general and parameter entities are not expanded while parsing.
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      // A failing file is reported by itself and leaves a null at its index, and the loop goes on
      // to the next name.
      for(int i=0; i<len; i++) {
        try {
          docs[i] = builder.build(
            new File(file.getParent()+File.separator+files[i])
          );
        } catch(NullPointerException e) {
          listener.error(e, url);
        } catch (JDOMException e) {
          listener.error(e, url);
        } catch (IOException e) {
          listener.error(e, url);
        }
      }
      // Called even when some or all files failed, or when nothing matched, in which case both
      // arrays are empty.
      listener.loaded(docs, files);
    } else {
      builder = new SAXBuilder();
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      try {
        File file = new File(url);
        // A missing file gets a bare IOException, and loaded() is not called.
        if(file.exists()) {
          Document doc = builder.build(file);
          listener.loaded(new Document[] {doc}, new String[] {url});
        } else {
          listener.error(new IOException(), url);
        }
      } catch(NullPointerException e) {
        listener.error(e, url);
      } catch (JDOMException e) {
        listener.error(e, url);
      } catch (IOException e) {
        listener.error(e, url);
      }
    }
  }
  
  /**
   * Turns a file name with '*' wildcards into a regular expression.
   */
  protected String regxEscape(String name) {
    // Dots are escaped before stars are expanded, so "data*.xml" becomes "(data.*\.xml)", which
    // matches data.xml and data-2.xml but not data.xmlx.
    return "("+name.replaceAll("\\.", "\\\\.").replaceAll("\\*", "\\.\\*")+")";
  }
}
