/*
 * Builds the request for an initial channel list. Setters take the session id, display value,
 * start index, sort kind and a search string; builder writes them as XML under a CHANNEL_INIT_LIST
 * root; and getSendByte prepends a header with the total length and packet number to the UTF-8
 * bytes. All values are plain strings with no numeric checks, so they appear in the XML exactly as
 * set, apart from the trimmed query string.
 */
package com.mirevio.android.ptt.net.send;

import android.util.Log;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.util.DataUtil;
import com.mirevio.android.ptt.util.XMLSerializer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CmChannelInitList extends Packet {

	private final String TAG = "CmChannelInitList";

	private final String MAIN_CHANNEL_INIT_LIST = "CHANNEL_INIT_LIST";
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_DISPLAY = "DISPLAY";
	private final String NODE_START_INDEX = "START-INDEX";
	private final String NODE_SORT_KIND = "SORT-KIND";
	private final String NODE_QUERY_STR = "QUERY-STR";

	private final short PACKET_NUM = DefinePacket.PKT_CHANNEL_INIT_LIST;

	private String session_id = "";
	private String display = "";
	private String startIndex = "";
	private String sortKind = "";
	private String queryStr = "";

	/**
	 * Each successful getSendByte replaces this buffer, and it is what that method returns.
	 */
	private byte[] sendBuffer;

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setStartIndex(String startIndex) {
		this.startIndex = startIndex;
	}

	public void setSortKind(String sortKind) {
		this.sortKind = sortKind;
	}

	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}

	public String builder() {

		Document document = null;
		DocumentBuilder builder = null;
		DocumentBuilderFactory dbf = null;
		String s = null;

		try {
			dbf = DocumentBuilderFactory.newInstance();
			builder = dbf.newDocumentBuilder();
			document = builder.newDocument();

			Element root = document.createElement(MAIN_CHANNEL_INIT_LIST);
			document.appendChild(root);

			Element session_id = document.createElement(NODE_SESSION_ID);
			session_id.appendChild(document.createTextNode(this.session_id));
			root.appendChild(session_id);

			Element display = document.createElement(NODE_DISPLAY);
			display.appendChild(document.createTextNode(this.display));
			root.appendChild(display);

			Element startIndex = document.createElement(NODE_START_INDEX);
			startIndex.appendChild(document.createTextNode(this.startIndex));
			root.appendChild(startIndex);

			Element sortKind = document.createElement(NODE_SORT_KIND);
			sortKind.appendChild(document.createTextNode(this.sortKind));
			root.appendChild(sortKind);

			Element queryStr = document.createElement(NODE_QUERY_STR);
			// Only the query string is trimmed, e.g. "  abc " is sent as "abc"; a null query
			// string throws here, which makes builder return null.
			queryStr.appendChild(document.createTextNode(this.queryStr.trim()));
			root.appendChild(queryStr);

			XMLSerializer xmlse = new XMLSerializer();
			s = xmlse.documentWriter(document);

		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}

		// Null on any failure during building or serialization.
		return s;
	}

	@Override
	public byte[] getSendByte() {

		byte[] real = null;
		int dataLen = 0;

		try {

			// Throws a NullPointerException when builder returned null; the catch below logs it,
			// and the method returns the previous sendBuffer.
			real = this.builder().getBytes("UTF-8");
			// header: 4-byte length, 2-byte packet number, 1 zero byte
			dataLen = real.length + DefinePacket.PACKET_HEADER_SIZE;

			this.sendBuffer = new byte[dataLen];
			// dataLen counts header and payload together: a 90-byte payload with the seven-byte
			// header laid out above is sent with length 97.
			byte[] len = DataUtil.intToByte(dataLen);
			byte[] packetNum = DataUtil.shortToByteArray(PACKET_NUM);
			System.arraycopy(len, 0, sendBuffer, 0, 4);
			System.arraycopy(packetNum, 0, sendBuffer, 4, 2);
			sendBuffer[6] = 0;
			System.arraycopy(real, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, real.length);

			if (StaticData.isDebug) {
				Log.i("SEND_PACKET", "Packet Num :: " + PACKET_NUM + " Len :: " + dataLen);
				// Second builder call, used only for the log line.
				Log.i("SEND_PACKET", this.builder());
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return sendBuffer;
	}

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}
}
