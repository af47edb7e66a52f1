/*
 * Parses an XML channel-list response into a list of ChannelInfo objects, paging values, sort
 * kind, query string, session id and a result code, all during construction. startElement
 * remembers the latest element name and opens a new ChannelInfo at each CHANNEL_INFO and a new
 * UserInfo at each USER_INFO. characters writes trimmed text into the scalar fields or into
 * whichever of those two objects is current. endElement appends a finished UserInfo to the current
 * channel and a finished channel to the list, so channels keep document order.
 */
package com.mirevio.android.ptt.net.sax.helper;

import com.mirevio.android.ptt.data.ChannelInfo;
import com.mirevio.android.ptt.data.UserInfo;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelInitListHandler extends DefaultHandler {
	private int total;
	private int display;
	private int startIndex;
	private String sortKind = "";
	private String queryStr = "";
	private int ret;
	
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_RET = "RET";
	private final String NODE_TOTAL = "TOTAL";
	private final String NODE_DISPLAY = "DISPLAY";
	private final String NODE_START_INDEX = "START-INDEX";
	private final String NODE_SORT_KIND = "SORT-KIND";
	private final String NODE_QUERY_STR = "QUERY-STR";

	private final String NODE_CHANNEL_INFO = "CHANNEL_INFO";
	private final String NODE_TITLE = "TITLE";
	private final String NODE_CHANNEL_NUM = "CHANNEL-NUM";
	private final String NODE_MAX_USER = "MAX-USER";
	private final String NODE_PRIVATE = "PRIVATE";
	private final String NODE_MODERATOR_ID = "MODERATOR-ID";
	private final String NODE_IP = "IP";
	private final String NODE_USER_INFO = "USER_INFO";
	private final String NODE_PHONE = "PHONE";
	private final String NODE_NICK = "NICK";
	private final String NODE_GEO_CODE = "GEO-CODE";
	
	private String session_id = "";
	/**
	 * One entry per CHANNEL_INFO close, in document order; it stays an empty list, not null, when
	 * the input has none or the parse fails before the first close.
	 */
	private ArrayList<ChannelInfo> channelList;
	private ChannelInfo channelInfo;
	private UserInfo userInfo;
	private String currentTag;
	
	public ChannelInitListHandler(final String data) {
		// Created before parsing because endElement appends to it during the parse call.
		channelList = new ArrayList<ChannelInfo>();
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			// external entities are never resolved
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// Callbacks run synchronously inside this call; any exception they throw stops the
			// parse and is swallowed below, keeping the channels already added.
			xr.parse(new InputSource(new StringReader(data)));
		} catch (Exception e) {}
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
	
	public ArrayList<ChannelInfo> getChannelList() {
		return channelList;
	}
	
	public int getRet() {
		return ret;
	}
	
	public String getQueryStr() {
		return queryStr;
	}

	@Override
	public void startDocument() throws SAXException { }
	
	@Override
	public void endDocument() throws SAXException { }
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {

		currentTag = localName;
		// Channel-level text must sit inside a CHANNEL_INFO: before the first one channelInfo is
		// null and the setters throw, and after one closes the reference still points at the
		// object already in the list.
		if (currentTag.equals(NODE_CHANNEL_INFO)) {
			channelInfo = new ChannelInfo();
		}
		
		else if (currentTag.equals(NODE_USER_INFO)) {
			// A new UserInfo per USER_INFO keeps one user's PHONE, NICK and GEO-CODE from mixing
			// with the previous user's.
			userInfo = new UserInfo();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		if (localName.equals(NODE_CHANNEL_INFO)) {
			// The channel is added on close, after all of its child elements and users have been
			// applied.
			channelList.add(channelInfo);
		}
		
		else if (localName.equals(NODE_USER_INFO)) {
			// The user joins whichever channel is current, so USER_INFO must be nested inside a
			// CHANNEL_INFO.
			channelInfo.addUser(userInfo);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Split text callbacks concatenate for session_id, sortKind, queryStr, the title, the ids
		// and the nick. The other setter fields keep the last fragment.
		String src = new String(ch, start, length).trim();
		
		if (src != null && src.length() > 0 ) {
			
			if (currentTag.equals(NODE_SESSION_ID)) {
				session_id += src;
			}
			else if (currentTag.equals(NODE_RET)) {
				ret = Integer.parseInt(src);
			}
			else if (currentTag.equals(NODE_TOTAL)) {
				// TOTAL, DISPLAY and START-INDEX stay 0 when absent; text that is not a decimal
				// int throws NumberFormatException, which stops the parse.
				total = Integer.parseInt(src);
			}
			else if (currentTag.equals(NODE_DISPLAY)) {
				display = Integer.parseInt(src);
			}
			else if (currentTag.equals(NODE_START_INDEX)) {
				startIndex = Integer.parseInt(src);
			}
			else if (currentTag.equals(NODE_SORT_KIND)) {
				// sortKind and queryStr start as "" so appending gives plain text; two SORT-KIND
				// elements holding "a" and "b" give "ab".
				sortKind += src;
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
			else if (currentTag.equals(NODE_QUERY_STR)) {
				queryStr += src;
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
