/*
 * Parses an invite XML reply in the constructor and exposes the text of six elements through
 * getters. A namespace-aware SAX reader runs with this object as its content handler. startElement
 * records the latest element's local name, and characters appends each trimmed, non-blank text
 * chunk to the field for that name. Parse errors are swallowed, so fields keep whatever was
 * gathered before the failure and otherwise stay empty strings.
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

public class InviteMessage extends DefaultHandler {
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_PHONE = "PHONE";
	private final String NODE_NICK = "NICK";
	private final String NODE_CHNUM = "CHNUM";
	private final String NODE_PWD = "PWD";
	private final String NODE_MSG = "MSG";

	private String phone = "";
	private String session_id = "";
	private String nick = "";
	private String chNum = "";
	private String pwd = "";
	private String msg = "";
	/**
	 * Local name of the most recently opened element. It is not cleared on end tags, so non-blank
	 * text after a closed child is still credited to that child.
	 */
	private String currentTag = "";

	public InviteMessage(String data) {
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
			// If this fails, for example on malformed XML, every field not yet reached stays "".
			xr.parse(new InputSource(new StringReader(data)));
		} catch (Exception e) {
		}
	}

	public String getNick() {
		return nick;
	}

	public String getChNum() {
		return chNum;
	}

	public String getPwd() {
		return pwd;
	}

	public String getMsg() {
		return msg;
	}

	public String getSession_id() {
		return session_id;
	}

	public String getPhone() {
		return phone;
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
	public void characters(char ch[], int start, int length) {

		// SAX may deliver one value in several chunks, and each chunk is trimmed on its own, so
		// "Ann Lee" split as "Ann " and "Lee" is stored as "AnnLee".
		String src = new String(ch, start, length).trim();

		if (src == null || src.length() <= 0) {
			return;
		}

		if (currentTag.equals(NODE_SESSION_ID)) {
			session_id += src;
		} else if (currentTag.equals(NODE_PHONE)) {
			phone += src;
		} else if (currentTag.equals(NODE_NICK)) {
			nick += src;
		} else if (currentTag.equals(NODE_CHNUM)) {
			chNum += src;
		} else if (currentTag.equals(NODE_PWD)) {
			pwd += src;
		} else if (currentTag.equals(NODE_MSG)) {
			msg += src;
		}
	}
}
