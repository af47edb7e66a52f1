/*
 * Parses a geo-code query response into a session id, a result code and a geo-code string, all
 * inside the constructor. startElement records the current element name, and characters appends or
 * parses trimmed text by that name. endElement does nothing.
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

public class GeoCodeQueryHandler extends DefaultHandler {
	
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_RET = "RET";
	private final String NODE_GEO_CODE = "GEO-CODE";
	
	private String session_id = "";
	/**
	 * Stays 0 when no RET element has text; a later RET replaces an earlier one.
	 */
	private int ret = 0;
	private String geoCode = "";
	
	private String currentTag = "";
	
	public GeoCodeQueryHandler(final String data) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			// external entities are never resolved
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// Parsing finishes before the constructor returns; any exception, such as non-numeric
			// RET text, is swallowed below and keeps earlier values.
			xr.parse(new InputSource(new StringReader(data)));
		} catch (Exception e) {}
	}
	
	public String getSession_id() {
		return session_id;
	}

	public int getRet() {
		return ret;
	}
	
	public String getGeoCode() {
		return geoCode;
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
			throws SAXException { }

	@Override
	public void characters(char[] ch, int start, int length) {
		String src = new String(ch, start, length).trim();
		
		if (src != null && src.length() > 0 ) {
			
			if (currentTag.equals(NODE_SESSION_ID)) {
				session_id += src;
			}
			else if(currentTag.equals(NODE_RET)) {
				ret = Integer.parseInt(src);
			}
			else if(currentTag.equals(NODE_GEO_CODE)) {
				// GEO-CODE fragments concatenate, as do repeated GEO-CODE elements, because the
				// field is never reset.
				geoCode += src;
			}
		}
	}
}
