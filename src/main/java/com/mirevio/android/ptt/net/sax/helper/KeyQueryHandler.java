/*
 * Parses a key-query XML reply in the constructor, keeping the text of the SESSION-ID, STATE and
 * MASTER-ID elements. startElement stores the current local name, and characters appends each
 * trimmed, non-blank chunk to the field for that name; text under any other element is ignored.
 * Parse errors are swallowed, leaving fields not yet reached as empty strings.
 */
package com.mirevio.android.ptt.net.sax.helper;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class KeyQueryHandler extends DefaultHandler{
private final String NODE_SESSION_ID   = "SESSION-ID";
   private final String NODE_STATE = "STATE";
   private final String NODE_MASTER_ID = "MASTER-ID";

  private String state ="";
  private String session_id="";
  private String masterId="";
  /**
   * Starts as "" so characters can compare against it; it is updated on each start tag and kept
   * after end tags.
   */
  private String currentTag = "";


  public KeyQueryHandler(String data) {
	  try {
	SAXParserFactory spf = SAXParserFactory.newInstance();
	spf.setNamespaceAware(true);
	SAXParser sp = spf.newSAXParser();
	XMLReader xr = sp.getXMLReader();
	// Do not resolve external entities in received data
	try {
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	} catch (Exception ignored) {
	}
	xr.setContentHandler(this);
	// Elements are matched by local name because the factory is namespace-aware, so a namespace
	// prefix on an element does not stop it matching.
	xr.parse(new InputSource(new StringReader(data)));
	  } catch (Exception e) {
    }
  }

   public String getSession_id()
   {
	   return session_id;
   }

  public String getState()
  {
      return state;
  }

  public String getMasterId()
  {
      return masterId;
  }
  @Override
  public void startDocument() throws SAXException {
	   
  }
  
  @Override
  public void endDocument() throws SAXException {

  }

  @Override
  public void startElement(String namespaceURI, String localName,
  		      String qName, Attributes atts) throws SAXException {
     currentTag = localName;      
  }
  
  @Override
  public void endElement(String namespaceURI, String localName, String qName)
     throws SAXException {
	  
  }

  @Override 
  public void characters(char ch[], int start, int length)
  {

	String src = new String(ch, start, length).trim();

	if(src == null || src.length() <= 0)
	{
		return;
	}
	// Matching is exact and case-sensitive, so an element named "state" is ignored.
	if (currentTag.equals(NODE_SESSION_ID)) {
         session_id += src;
     } else if (currentTag.equals(NODE_STATE)) {
         state += src;
     } else if (currentTag.equals(NODE_MASTER_ID)) {
         masterId += src;
     }
  }
}
