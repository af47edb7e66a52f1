/*
 * Parses a login XML reply in the constructor into a session id, a numeric return code, a RET
 * string and a POINT string. The SAX reader calls startElement to set currentTag, then characters
 * to route each trimmed, non-blank chunk by that tag. Parse failures are swallowed, so a missing
 * or unparsable RET-CODE leaves getRetCode at 0 and unreached strings at "".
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

public class LoginHandler extends DefaultHandler {
	
	   private final String NODE_SESSION_ID   = "SESSION-ID";
	   private final String NODE_RET_CODE = "RET-CODE";
	   private final String NODE_RET = "RET";
	   private final String NODE_POINT = "POINT";
	   
	  /**
	   * Stays 0 when RET-CODE is absent or the parse stops before reaching it.
	   */
	  private int retCode;    
	  private String session_id="";	     	
	  private String ret ="";
	  private String point="";
	  /**
	   * Null until the first start tag and not cleared at end tags.
	   */
	  private String currentTag;
	      
	  
	  public LoginHandler(String data) {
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
		    xr.parse(new InputSource(new StringReader(data)));
		  } catch (Exception e) {
	    }
	  }
	  
	   public String getSession_id()
	   {
		   return session_id;
	   }
	  public String getPoint()
	  {
		  return point;
	  }
	  public int getRetCode()
	  {
	     return retCode;
	  }
	  public String getRet()
	  {
	     return ret;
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

        if (currentTag.equals(NODE_SESSION_ID)) {
            session_id += src;
        } else if (currentTag.equals(NODE_RET_CODE)) {
        	// Each chunk is parsed on its own and replaces the earlier value. For example,
        	// "<RET-CODE> 200 </RET-CODE>" trims to "200" and sets 200, while non-numeric text
        	// such as "OK" throws NumberFormatException, which ends the whole parse and is caught
        	// in the constructor.
        	retCode = Integer.parseInt(src);
        } else if (currentTag.equals(NODE_RET)) {
            ret += src;
        } else if (currentTag.equals(NODE_POINT)) {
            point += src;
        }
          

	  }
}
