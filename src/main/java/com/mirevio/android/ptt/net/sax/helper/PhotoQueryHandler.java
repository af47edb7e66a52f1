/*
 * Parses a photo-query XML reply in the constructor and decodes the Base64 text of the PHOTO
 * element into bytes. characters routes trimmed, non-blank chunks by the current tag: PHOTO chunks
 * go into strBuilder, RET-CODE becomes an int, and the rest go into string fields. At the PHOTO
 * end tag, endElement turns the collected text into photo and its decoded bytes into bPhoto. Parse
 * errors are swallowed; decode errors are logged and parsing goes on.
 */
package com.mirevio.android.ptt.net.sax.helper;

import android.util.Log;

import com.mirevio.android.ptt.util.Base64;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PhotoQueryHandler extends DefaultHandler {

	private final String TAG = "PhotoQueryHandler";

	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_RET_CODE = "RET-CODE";
	private final String NODE_PHOTO = "PHOTO";
	private final String NODE_PHOTO_ID = "PHOTO-ID";
	private final String NODE_ISFULL = "ISFULL";

	private int retCode;
	private String isFull = "";
	private String photo_id = "";
	private String session_id = "";
	private String photo = "";
	private String currentTag;

	/**
	 * Null until a non-empty PHOTO element ends and decodes without error.
	 */
	private byte[] bPhoto;

	/**
	 * Never reset, so text from more than one PHOTO element is joined into one string.
	 */
	StringBuilder strBuilder = new StringBuilder();

	public PhotoQueryHandler(String data) {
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

	public String getIsFull() {
		return isFull;
	}

	public String getPhoto_id() {
		return photo_id;
	}

	public String getSession_id() {
		return session_id;
	}

	public int getRetCode() {
		return retCode;
	}

	public String getPhoto() {
		return photo;
	}

	public byte[] getBPhoto() {
		return bPhoto;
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
		if (localName.equals(NODE_PHOTO)) {
			try {
				// Only the ends of each chunk were trimmed, so this is the PHOTO text without the
				// whitespace around each piece.
				photo = strBuilder.toString();

				if (photo != null && photo.length() > 0) {
					// Base64 text uses only ASCII characters, so its UTF-8 bytes match the
					// characters one to one.
					byte[] decodeStrBuf = photo.getBytes("UTF-8");
					bPhoto = Base64.decode(decodeStrBuf);
				}
			} catch (Exception e) {
				// After a failed decode, photo still holds the raw text and bPhoto keeps its
				// earlier value, null if none.
				Log.e(TAG, e.toString());
			}
		}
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
			retCode = Integer.parseInt(src);
		} else if (currentTag.equals(NODE_PHOTO)) {
			strBuilder.append(src);
		} else if (currentTag.equals(NODE_PHOTO_ID)) {
			photo_id += src;
		} else if (currentTag.equals(NODE_ISFULL)) {
			isFull += src;
		}
	}
}
