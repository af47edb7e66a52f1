/*
 * Parses a photo-share XML reply in the constructor into a session id, a return code and one
 * PhotoInfo holding a nick, phone and photo id. startElement sets currentTag, and characters
 * routes each trimmed, non-blank chunk by it, writing the last three values into pInfo. Errors are
 * swallowed, so the PhotoInfo may be only partly filled.
 */
package com.mirevio.android.ptt.net.sax.helper;

import com.mirevio.android.ptt.data.PhotoInfo;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PhotoShareHandler extends DefaultHandler {

	private final String TAG = "PhotoShareHandler";

	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_RET_CODE = "RET-CODE";

	private final String NODE_PHONE = "PHONE";
	private final String NODE_NICK = "NICK";
	private final String NODE_PHOTO_ID = "PHOTO-ID";
	
	private int retCode;
	private String session_id = "";
	private String currentTag;

	/**
	 * Created once with the handler and never reassigned, so getPhotoInfo does not return null
	 * even when the reply has no photo elements.
	 */
	private PhotoInfo pInfo = new PhotoInfo();

	public PhotoShareHandler(String data) {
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

	public String getSession_id() {
		return session_id;
	}

	public int getRetCode() {
		return retCode;
	}

	public PhotoInfo getPhotoInfo() {
		return pInfo;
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

		String src = new String(ch, start, length).trim();

		if (src == null || src.length() <= 0) {
			return;
		}

		if (currentTag.equals(NODE_SESSION_ID)) {
			session_id += src;
		} else if (currentTag.equals(NODE_RET_CODE)) {
			// Non-numeric text throws, which ends the parse and leaves retCode at 0 if it was not
			// set before.
			retCode =  Integer.parseInt(src);
		} else if (currentTag.equals(NODE_NICK)) {
			// A nick split across chunks is joined piece by piece.
			pInfo.setNick(pInfo.getNick() + src);
		} else if (currentTag.equals(NODE_PHONE)) {
			// Unlike NICK, PHONE and PHOTO-ID replace the stored value, so a value delivered in
			// several chunks keeps only its last non-blank chunk.
			pInfo.setPhone(src);
		} else if (currentTag.equals(NODE_PHOTO_ID)) {
			pInfo.setId(src);
		}
	}
}
