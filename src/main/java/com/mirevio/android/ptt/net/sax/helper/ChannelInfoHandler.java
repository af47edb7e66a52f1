/*
 * Parses one XML response string into a single ChannelInfo, a session id and integer result codes.
 * All of the parsing happens inside the constructor, so the getters return final values once
 * construction returns. startElement records the latest element name and opens a fresh UserInfo at
 * each USER_INFO. characters routes trimmed text to a field or setter chosen by that name.
 * endElement attaches each finished UserInfo to the channel, and every channel-level element
 * writes into the same ChannelInfo object.
 */
package com.mirevio.android.ptt.net.sax.helper;

import com.mirevio.android.ptt.data.ChannelInfo;
import com.mirevio.android.ptt.data.UserInfo;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelInfoHandler extends DefaultHandler {
	private int total;
	private int display;
	private int startIndex;
	private String sortKind;
	/**
	 * Stays 0 unless a RET element carries text; a later RET overwrites an earlier one. retCode
	 * below behaves the same for RET-CODE.
	 */
	private int ret;
	private int retCode;
	
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_RET = "RET";
	private final String NODE_RET_CODE = "RET-CODE";

	private final String NODE_CHANNEL_INFO = "CHANNEL_INFO";
	private final String NODE_TITLE = "TITLE";
	private final String NODE_CHANNEL_NUM = "CHANNEL-NUM";
	private final String NODE_MAX_USER = "MAX-USER";
	private final String NODE_PRIVATE = "PRIVATE";
	private final String NODE_MASTER_ID = "MASTER-ID";
	private final String NODE_MODERATOR_ID = "MODERATOR-ID";
	private final String NODE_IP = "IP";
	private final String NODE_USER_INFO = "USER_INFO";
	private final String NODE_PHONE = "PHONE";
	private final String NODE_NICK = "NICK";
	private final String NODE_GEO_CODE = "GEO-CODE";
	
	private String session_id = "";
	private ChannelInfo channelInfo;
	private UserInfo userInfo;
	/**
	 * Holds the most recently opened element name and is not cleared on close; whitespace-only
	 * text after a close tag is dropped by the empty check in characters instead of being routed
	 * here.
	 */
	private String currentTag;
	
	public ChannelInfoHandler(final String data) {
		// Must exist before parsing starts because characters writes channel fields straight into
		// it from the first matching element on.
		channelInfo = new ChannelInfo();
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The callbacks match on localName, which SAX fills in only when namespace processing
			// is on.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			// external entities are never resolved
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// Parsing runs synchronously here. An exception from any callback, such as
			// NumberFormatException from non-numeric RET text, ends the parse and is swallowed
			// below, leaving values set before it in place.
			xr.parse(new InputSource(new StringReader(data)));
		} catch (Exception e) {}
	}
	
	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public String getSession_id() {
		return session_id;
	}

	public int getTotal() {
		return total;
	}
	
	public int getDisplay() {
		return display;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public String getSortKind() {
		return sortKind;
	}
	
	public int getRet() {
		return ret;
	}
	
	public int getRetCode() {
		return retCode;
	}

	@Override
	public void startDocument() throws SAXException { }
	
	@Override
	public void endDocument() throws SAXException { }
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {

		currentTag = localName;
		// Each USER_INFO gets a new UserInfo, so PHONE, NICK and GEO-CODE must sit inside one;
		// before the first USER_INFO, userInfo is null and those setters throw, which ends the
		// parse.
		if (currentTag.equals(NODE_USER_INFO)) {
			userInfo = new UserInfo();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		// The user is added on close, after its child text has been applied; a USER_INFO with no
		// children still adds an empty UserInfo.
		if (localName.equals(NODE_USER_INFO)) {
			channelInfo.addUser(userInfo);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver one text node across several calls. session_id, the title, the
		// ids and the nick concatenate the pieces; the other setters keep only the last piece.
		String src = new String(ch, start, length).trim();
		
		// Whitespace-only fragments, such as indentation between elements, trim to empty and are
		// skipped here.
		if (src != null && src.length() > 0 ) {
			
			if (currentTag.equals(NODE_SESSION_ID)) {
				session_id += src;
			}
			else if (currentTag.equals(NODE_MASTER_ID)) {
				channelInfo.setMasterId(src);
			}
			else if (currentTag.equals(NODE_RET)) {
				ret = Integer.parseInt(src);
			}
			else if (currentTag.equals(NODE_TITLE)) {
				channelInfo.setTitle(src);
			}
			else if (currentTag.equals(NODE_CHANNEL_NUM)) {
				channelInfo.setChannelNum(src);
			}
			else if (currentTag.equals(NODE_MAX_USER)) {
				channelInfo.setMaxUser(src);
			}
			else if (currentTag.equals(NODE_PRIVATE)) {
				channelInfo.setPrivates(src);
			}
			else if (currentTag.equals(NODE_PHONE)) {
				userInfo.setPhone(src);
			}
			else if (currentTag.equals(NODE_NICK)) {
				userInfo.setNick(userInfo.getNick() + src);
			}
			else if (currentTag.equals(NODE_GEO_CODE)) {
				userInfo.setGeoCode(src);
			}
			else if (currentTag.equals(NODE_RET_CODE)) {
				retCode = Integer.parseInt(src);
			}
			else if (currentTag.equals(NODE_MODERATOR_ID)) {
				channelInfo.setModeratorId(src);
			}
			else if (currentTag.equals(NODE_IP)) {
				channelInfo.setIp(src);
			}
		}
	}
}
