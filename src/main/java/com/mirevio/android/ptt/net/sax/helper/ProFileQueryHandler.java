/*
 * Parses a profile query reply held in an XML string with SAX and keeps the text of seven known
 * elements for the getters. All parsing happens in the constructor: this object is its own content
 * handler, startElement records the local name of each opened element, and characters routes
 * trimmed text to the field for that name. Any failure is swallowed, so fields filled before it
 * keep their values and the rest keep their defaults (empty strings, retCode 0).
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

public class ProFileQueryHandler extends DefaultHandler {

	private final String TAG = "ProFileQueryHandler";

	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_RET_CODE = "RET-CODE";
	private final String NODE_NICK = "NICK";
	private final String NODE_SEX = "SEX";
	private final String NODE_AGE = "AGE";
	private final String NODE_PHOTO = "PHOTO";
	private final String NODE_PHONE = "PHONE";

	private String session_id = "";
	private int retCode;
	private String nick = "";
	private String sex = "";
	private String age = "";
	private String photo = "";
	private String phone = "";

	private String currentTag;

	public ProFileQueryHandler(String message) {
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Needed so that startElement receives a non-empty localName to compare with the NODE_
			// constants.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities; ignored if the reader does not know the feature
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			xr.setContentHandler(this);
			xr.parse(new InputSource(new StringReader(message)));
		} catch (Exception e) {
		}
	}

	public String getPhone() {
		return this.phone;
	}
	
	public String getSession_id() {
		return this.session_id;
	}
	
	public int getRetCode() {
		return this.retCode;
	}

	public String getNick() {
		return this.nick;
	}

	public String getSex() {
		return this.sex;
	}

	public String getAge() {
		return this.age;
	}

	public String getPhoto() {
		return this.photo;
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
		// Not cleared when the element closes, so trimmed text after a closing tag is credited to
		// the last opened element.
		this.currentTag = localName;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String src = new String(ch, start, length).trim();

		if (src == null || src.length() <= 0) {
			return;
		} else if (this.currentTag.equals(NODE_SESSION_ID)) {
			// Appends because one element's text may arrive in several characters calls; e.g. "ab"
			// then "c" gives "abc".
			this.session_id += src;
		} else if (this.currentTag.equals(NODE_RET_CODE)) {
			// Non-numeric text throws NumberFormatException, which ends the parse in the
			// constructor, so fields after RET-CODE stay empty.
			this.retCode = Integer.parseInt(src);
		} else if (this.currentTag.equals(NODE_NICK)) {
			this.nick += src;
		} else if (this.currentTag.equals(NODE_SEX)) {
			this.sex += src;
		} else if (this.currentTag.equals(NODE_AGE)) {
			this.age += src;
		} else if (this.currentTag.equals(NODE_PHOTO)) {
			this.photo += src;
		} else if (this.currentTag.equals(NODE_PHONE)) {
			this.phone += src;
		}
	}
}
