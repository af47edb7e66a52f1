/*
 * Builds the channel-exit request, which carries only a session id and a phone value. builder
 * wraps them in a CHANNEL_OUT root element, and getSendByte frames the UTF-8 bytes of that XML
 * behind a header with the total length and packet number. Both values default to empty strings
 * and are sent as empty elements if never set.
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

public class CmChannelOut extends Packet {

	private final String TAG = "CmChannelOut";

	private final String MAIN_CHANNEL_OUT = "CHANNEL_OUT";
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_PHONE = "PHONE";

	private final short PACKET_NUM = DefinePacket.PKT_CHANNEL_OUT;

	private String session_id = "";
	private String phone = "";

	private byte[] sendBuffer;

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Creates a fresh DOM document on each call and returns its serialized text, or null if any
	 * step throws.
	 */
	public String builder() {

		Document document = null;
		DocumentBuilder builder = null;
		DocumentBuilderFactory dbf = null;
		String s = null;

		try {
			dbf = DocumentBuilderFactory.newInstance();
			builder = dbf.newDocumentBuilder();
			document = builder.newDocument();

			Element root = document.createElement(MAIN_CHANNEL_OUT);
			document.appendChild(root);

			Element session_id = document.createElement(NODE_SESSION_ID);
			session_id.appendChild(document.createTextNode(this.session_id));
			root.appendChild(session_id);

			Element phone = document.createElement(NODE_PHONE);
			phone.appendChild(document.createTextNode(this.phone));
			root.appendChild(phone);

			XMLSerializer xmlse = new XMLSerializer();
			s = xmlse.documentWriter(document);

		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}

		return s;
	}

	@Override
	public byte[] getSendByte() {

		byte[] real = null;
		int dataLen = 0;

		try {

			// If builder returned null this throws, the catch logs it, and the buffer from an
			// earlier successful call (or null) is returned.
			real = this.builder().getBytes("UTF-8");
			// header: 4-byte length, 2-byte packet number, 1 zero byte
			dataLen = real.length + DefinePacket.PACKET_HEADER_SIZE;

			this.sendBuffer = new byte[dataLen];

			// The length includes the header: a 60-byte payload with the seven-byte header laid
			// out above gives 67.
			byte[] len = DataUtil.intToByte(dataLen);
			byte[] packetNum = DataUtil.shortToByteArray(PACKET_NUM);

			System.arraycopy(len, 0, sendBuffer, 0, 4);
			System.arraycopy(packetNum, 0, sendBuffer, 4, 2);
			sendBuffer[6] = 0;
			System.arraycopy(real, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, real.length);

			if (StaticData.isDebug) {
				Log.i("SEND_PACKET", "Packet Num :: " + PACKET_NUM + " Len :: " + dataLen);
				Log.i("SEND_PACKET", this.builder());
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return sendBuffer;
	}

	@Override
	public short getPacketNum() {
		// Same constant that is written into header bytes 4 and 5.
		return PACKET_NUM;
	}
}
