/*
 * Parses a friend upload response into a session id, a return code and a list of FriendInfo
 * entries, all during construction. startElement records the element name and opens a new
 * FriendInfo at each FRIEND_INFO. characters writes PHONE, LINK and BLOCK text into that object,
 * and endElement appends it to the list when a PHONE element closes.
 */
package com.mirevio.android.ptt.net.sax.helper;

import com.mirevio.android.ptt.data.FriendInfo;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FriendUploadHandler extends DefaultHandler {
	
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_RET_CODE = "RET-CODE";
	private final String NODE_PHONE = "PHONE";
	private final String NODE_LINK = "LINK";
	private final String NODE_BLOCK = "BLOCK";
	private final String NODE_FRIEND_INFO = "FRIEND_INFO";
	
	private String session_id = "";
	private int retCode;
	/**
	 * Entries are added when PHONE closes, not FRIEND_INFO: a FRIEND_INFO without PHONE adds
	 * nothing, one with two PHONE elements adds the same object twice, and LINK or BLOCK after
	 * PHONE still reach the added object because it is shared.
	 */
	private ArrayList<FriendInfo> friendList;
	private FriendInfo fInfo;
	
	private String currentTag = "";
	
	public FriendUploadHandler(final String data) {
		friendList = new ArrayList<FriendInfo>();
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			// external entities are never resolved
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// Callbacks run inside this call; an exception from any of them stops the parse and is
			// swallowed below, keeping the entries already added.
			xr.parse(new InputSource(new StringReader(data)));
		} catch (Exception e) {}
	}
	
	public String getSession_id() {
		return session_id;
	}

	public int getRetCode() {
		return retCode;
	}
	
	public ArrayList<FriendInfo> getFriendList() {
		return friendList;
	}

	@Override
	public void startDocument() throws SAXException { }
	
	@Override
	public void endDocument() throws SAXException { }
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {

		currentTag = localName;
		// This match ignores case, unlike every other element-name check in this class.
		if(localName.equalsIgnoreCase(NODE_FRIEND_INFO))
			fInfo = new FriendInfo();
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equals(NODE_PHONE)) {
			friendList.add(fInfo);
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
				retCode = Integer.parseInt(src);
			}
			else if(currentTag.equals(NODE_PHONE)) {
				// PHONE, LINK and BLOCK need an open FRIEND_INFO first; otherwise fInfo is null
				// and the call throws, ending the parse.
				fInfo.setPhone(src);
			}
			else if(currentTag.equals(NODE_LINK)) {
				fInfo.setLink(src);
			}
			else if(currentTag.equals(NODE_BLOCK)) {
				fInfo.setBlock(src);
			}
		}
	}
}
