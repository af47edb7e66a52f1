/*
 * Parses a friend query response into a session id, a return code and channel number, title and
 * private-flag text, all during construction. startElement records the current element name, and
 * characters appends trimmed text to the matching string field. endElement does nothing, so there
 * is no per-record grouping. The string fields start empty and concatenate every fragment they
 * receive, across repeated elements too.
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

public class FriendQueryHandler extends DefaultHandler {
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_RET_CODE = "RET-CODE";
	private final String NODE_CHNUM = "CHNUM";
	private final String NODE_TITLE = "TITLE";
	private final String NODE_PRIVATE = "PRIVATE";
	
	private String session_id = "";
	private int retCode;
	/**
	 * Nothing resets this between elements, so two CHNUM elements holding "12" and "7" give "127".
	 */
	private String chNum = "";
	private String title = "";
	private String privates = "";
	
	private String currentTag = "";
	
	public FriendQueryHandler(final String data) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			// external entities are never resolved
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// Parsing runs synchronously; any exception from a callback ends it and is swallowed
			// below, so fields keep what was set before.
			xr.parse(new InputSource(new StringReader(data)));
		} catch (Exception e) {}
	}
	
	public String getPrivates() {
		return privates;
	}

	public String getSession_id() {
		return session_id;
	}

	public int getRetCode() {
		return retCode;
	}

	public String getChNum() {
		return chNum;
	}

	public String getTitle() {
		return title;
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
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String src = new String(ch, start, length).trim();
		
		if (src != null && src.length() > 0 ) {
			
			if (currentTag.equals(NODE_SESSION_ID)) {
				session_id += src;
			}
			else if(currentTag.equals(NODE_RET_CODE)) {
				// RET-CODE is the only numeric field; non-integer text throws and ends the parse,
				// leaving later fields empty.
				retCode = Integer.parseInt(src);
			}
			else if(currentTag.equals(NODE_CHNUM)) {
				chNum += src;
			}
			else if(currentTag.equals(NODE_TITLE)) {
				title += src;
			}
			else if(currentTag.equals(NODE_PRIVATE)) {
				privates += src;
			}
		}
	}
}
