/*
 * Builds the channel-entry request. Setters store session, phone, nickname, channel number,
 * channel password and an optional location; builder renders them as XML under a CHANNEL_ENTER
 * root; and getSendByte prefixes the UTF-8 bytes of that XML with a header holding the total
 * length and packet number. The XML is rebuilt on each getSendByte call from the current field
 * values.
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

public class CmChannelEnter extends Packet {

	private final String TAG = "CmChannelEnter";

	private final String MAIN_CHANNEL_ENTER = "CHANNEL_ENTER";
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_PHONE = "PHONE";
	private final String NODE_NICK = "NICK";
	private final String NODE_CH_NUM = "CH-NUM";
	private final String NODE_GEO_CODE = "GEO-CODE";
	private final String NODE_CH_PWD = "CH-PWD";

	private final short PACKET_NUM = DefinePacket.PKT_CHANNEL_ENTER;

	private String session_id = "";
	private String phone = "";
	private String nick = "";
	private String chNum = "";
	private String chPwd = "";
	private String geoCode = "";

	/**
	 * Replaced on each successful getSendByte; a failed call returns whatever the previous call
	 * left, or null.
	 */
	private byte[] sendBuffer;

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setChNum(String chNum) {
		this.chNum = chNum;
	}

	public void setChPwd(String chPwd) {
		this.chPwd = chPwd;
	}
	
	public void setGeoCode(String latitude, String longitude) {
		// A "0" for either coordinate leaves geoCode unchanged, so it stays empty unless an
		// earlier call set it; e.g. ("0", "127.0") sends an empty GEO-CODE element. A null
		// argument throws here.
		if (latitude.equalsIgnoreCase("0") || longitude.equalsIgnoreCase("0"))
			return;
		
		this.geoCode = String.format("%s,%s", latitude, longitude);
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

			Element root = document.createElement(MAIN_CHANNEL_ENTER);
			document.appendChild(root);

			Element session_id = document.createElement(NODE_SESSION_ID);
			session_id.appendChild(document.createTextNode(this.session_id));
			root.appendChild(session_id);

			Element phone = document.createElement(NODE_PHONE);
			phone.appendChild(document.createTextNode(this.phone));
			root.appendChild(phone);

			Element nick = document.createElement(NODE_NICK);
			nick.appendChild(document.createTextNode(this.nick));
			root.appendChild(nick);

			Element chNum = document.createElement(NODE_CH_NUM);
			chNum.appendChild(document.createTextNode(this.chNum));
			root.appendChild(chNum);

			// The element is always emitted, with empty text when no usable location was set.
			Element geoCode = document.createElement(NODE_GEO_CODE);
			geoCode.appendChild(document.createTextNode(this.geoCode));
			root.appendChild(geoCode);

			Element chPwd = document.createElement(NODE_CH_PWD);
			chPwd.appendChild(document.createTextNode(this.chPwd));
			root.appendChild(chPwd);

			XMLSerializer xmlse = new XMLSerializer();
			s = xmlse.documentWriter(document);

		} catch (Exception e) {
			// Logged as a warning and the method returns null; getSendByte then fails on getBytes
			// and logs that as an error.
			Log.w(TAG, e.toString());
		}

		return s;
	}

	@Override
	public byte[] getSendByte() {

		byte[] real = null;
		int dataLen = 0;

		try {

			// Byte length of the UTF-8 payload, which is what the header length must count, not
			// the character count.
			real = this.builder().getBytes("UTF-8");
			// header: 4-byte length, 2-byte packet number, 1 zero byte
			dataLen = real.length + DefinePacket.PACKET_HEADER_SIZE;

			this.sendBuffer = new byte[dataLen];

			// Length covers header plus payload; e.g. a 200-byte payload with the seven-byte
			// header laid out above gives 207.
			byte[] len = DataUtil.intToByte(dataLen);
			byte[] packetNum = DataUtil.shortToByteArray(PACKET_NUM);

			System.arraycopy(len, 0, sendBuffer, 0, 4);
			System.arraycopy(packetNum, 0, sendBuffer, 4, 2);
			sendBuffer[6] = 0;
			System.arraycopy(real, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, real.length);

			if (StaticData.isDebug) {
				Log.i("SEND_PACKET", "Packet Num :: " + PACKET_NUM + " Len :: " + dataLen);
				// Rebuilds the XML a second time only to print it.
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
