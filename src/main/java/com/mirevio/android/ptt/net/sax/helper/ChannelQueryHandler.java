/*
 * Parses a channel query response into a session id, a return code, a maximum channel count,
 * minimum and maximum user limits and a list of channel numbers, all during construction.
 * startElement records the current element name, and characters routes trimmed text by that name.
 * endElement closes each CH-NUM by moving its accumulated text into the list. The integer fields
 * keep the last value parsed and stay 0 when their element is missing.
 */
package com.mirevio.android.ptt.net.sax.helper;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelQueryHandler extends DefaultHandler {
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_RET_CODE = "RET-CODE";
	private final String NODE_MAX_CH = "MAX-CH";
	private final String NODE_CH_NUM = "CH-NUM";
	private final String NODE_MIN_USER = "MIN-USER";
	private final String NODE_MAX_USER = "MAX-USER";
	
	private String session_id = "";
	private int retCode;
	private int maxCh;
	/**
	 * One entry per CH-NUM element in document order; empty when the response has none.
	 */
	private ArrayList<String> chNum;
	private int minUser;
	private int maxUser;
	
	/**
	 * Starts as "" so the equals checks in characters never run on null.
	 */
	private String currentTag = "";
	/**
	 * An empty CH-NUM element still adds "" to the list, because the buffer is empty when it
	 * closes.
	 */
	private String chNumText = "";
	
	public ChannelQueryHandler(final String data) {
		chNum = new ArrayList<String>();
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			// external entities are never resolved
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// The parse and all callbacks finish before the constructor returns; a failure is
			// swallowed below and keeps the values read so far.
			xr.parse(new InputSource(new StringReader(data)));
		} catch (Exception e) {}
	}
	
	public int getMinUser() {
		return minUser;
	}
	
	public int getMaxUser() {
		return maxUser;
	}
	
	public String getSession_id() {
		return session_id;
	}

	public int getRetCode() {
		return retCode;
	}

	public int getMaxCh() {
		return maxCh;
	}

	public ArrayList<String> getChNum() {
		return chNum;
	}

	@Override
	public void startDocument() throws SAXException { }
	
	@Override
	public void endDocument() throws SAXException { }
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {

		currentTag = localName;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		if (localName.equals(NODE_CH_NUM)) {
			// chNumText collects every text fragment of one CH-NUM element and is then reset. Two
			// elements holding "12" and "7" give the list ["12", "7"].
			chNum.add(chNumText);
			chNumText = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String src = new String(ch, start, length).trim();
		
		if (src != null && src.length() > 0 ) {
			
			if (currentTag.equals(NODE_SESSION_ID)) {
				session_id += src;
			}
			else if(currentTag.equals(NODE_RET_CODE)) {
				// Non-numeric RET-CODE, MAX-CH, MIN-USER or MAX-USER text throws
				// NumberFormatException, ending the parse with later values unset.
				retCode = Integer.parseInt(src);
			}
			else if(currentTag.equals(NODE_MAX_CH)) {
				maxCh = Integer.parseInt(src);
			}
			else if(currentTag.equals(NODE_CH_NUM)) {
				chNumText += src;
			}
			else if(currentTag.equals(NODE_MIN_USER)) {
				minUser = Integer.parseInt(src);
			}
			else if(currentTag.equals(NODE_MAX_USER)) {
				maxUser = Integer.parseInt(src);
			}
		}
	}
}
