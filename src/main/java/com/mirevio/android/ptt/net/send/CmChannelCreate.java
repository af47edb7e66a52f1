/*
 * Builds the channel-creation request. Setters store string values, builder turns them into an XML
 * document with a CHANNEL_CREATE root and seven child elements, and getSendByte encodes that XML
 * as UTF-8 behind a fixed header carrying the total length and the packet number. Each getSendByte
 * call rebuilds the XML from the current field values, so setters must run before it. Fields left
 * unset are sent as empty elements rather than left out.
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

public class CmChannelCreate extends Packet {

	private final String TAG = "CmChannelCreate";

	private final String MAIN_CHANNEL_CREATE = "CHANNEL_CREATE";
	
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_NUM = "NUM";
	private final String NODE_TITLE = "TITLE";
	private final String NODE_PRIVATE = "PRIVATE";
	private final String NODE_GEO_CODE = "GEO-CODE";
	private final String NODE_PWD = "PWD";
	private final String NODE_LIMITE = "LIMITE";

	/**
	 * Same value that getPacketNum returns and that getSendByte writes into header bytes 4 and 5.
	 */
	private final short PACKET_NUM = DefinePacket.PKT_CHANNEL_CREATE;

	private String session_id = "";
	private String num = "";
	private String title = "";
	private String privates = "";
	private String limite = "";
	private String pwd = "";
	private String geoCode = "";

	/**
	 * Kept between calls; a failed getSendByte leaves the buffer from the previous successful call
	 * in place, or null if there was none.
	 */
	private byte[] sendBuffer;

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrivates(String privates) {
		this.privates = privates;
	}

	public void setLimite(String limite) {
		this.limite = limite;
	}
	
	public void setGeoCode(String latitude, String longitude) {
		// E.g. ("37.5", "127.0") gives "37.5,127.0"; a null argument is formatted as the text
		// "null".
		this.geoCode = String.format("%s,%s", latitude, longitude);
	}
	
	public void setPwd(String pwd) {
		this.pwd = pwd;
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

			// Children are appended in a fixed order, which is the order they take in the
			// serialized XML.
			Element root = document.createElement(MAIN_CHANNEL_CREATE);
			document.appendChild(root);

			Element session_id = document.createElement(NODE_SESSION_ID);
			session_id.appendChild(document.createTextNode(this.session_id));
			root.appendChild(session_id);

			Element num = document.createElement(NODE_NUM);
			num.appendChild(document.createTextNode(this.num));
			root.appendChild(num);

			Element title = document.createElement(NODE_TITLE);
			title.appendChild(document.createTextNode(this.title));
			root.appendChild(title);

			Element privates = document.createElement(NODE_PRIVATE);
			privates.appendChild(document.createTextNode(this.privates));
			root.appendChild(privates);
			
			Element geoCode = document.createElement(NODE_GEO_CODE);
			geoCode.appendChild(document.createTextNode(this.geoCode));
			root.appendChild(geoCode);
			
			Element pwd = document.createElement(NODE_PWD);
			pwd.appendChild(document.createTextNode(this.pwd));
			root.appendChild(pwd);
			
			Element limite = document.createElement(NODE_LIMITE);
			limite.appendChild(document.createTextNode(this.limite));
			root.appendChild(limite);

			XMLSerializer xmlse = new XMLSerializer();
			s = xmlse.documentWriter(document);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		// Null when building or serializing fails, which makes getSendByte fail in turn.
		return s;
	}

	@Override
	public byte[] getSendByte() {

		byte[] real = null;
		int dataLen = 0;

		try {

			// Length is counted in UTF-8 bytes, not characters, so a title with multibyte
			// characters adds more than its character count.
			real = this.builder().getBytes("UTF-8");
			// header: 4-byte length, 2-byte packet number, 1 zero byte
			dataLen = real.length + DefinePacket.PACKET_HEADER_SIZE;

			this.sendBuffer = new byte[dataLen];

			// The length written includes the header itself: with the seven-byte header laid out
			// above, a 120-byte payload gives 127.
			byte[] len = DataUtil.intToByte(dataLen);
			byte[] packetNum = DataUtil.shortToByteArray(PACKET_NUM);

			System.arraycopy(len, 0, sendBuffer, 0, 4);
			System.arraycopy(packetNum, 0, sendBuffer, 4, 2);
			sendBuffer[6] = 0;
			System.arraycopy(real, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, real.length);

			if (StaticData.isDebug) {
				Log.i("SEND_PACKET", "Packet Num :: " + PACKET_NUM + " Len :: " + dataLen);
				// Calls builder a second time, so debug logging rebuilds the whole XML document
				// just to print it.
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
