/*
 * Builds the forced-exit request. builder() puts the session id and a phone value into a
 * FORCED_EXIT XML document, and getSendByte() frames the UTF-8 bytes of that XML with a header
 * holding the total packet length and the packet number. Both setters should be called before
 * getSendByte(), because each call rebuilds the XML from the current field values.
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
import org.w3c.dom.Node;

public class CmForcedExit extends Packet
{
	private final String	TAG					= "CmForcedExit";
	private final String	MAIN_FORCED_EXIT	= "FORCED_EXIT";
	private final String	NODE_SESSION_ID		= "SESSION-ID";
	private final String	NODE_PHONE			= "PHONE";

	private final short		PACKET_NUM			= DefinePacket.PKT_FORCED_EXIT;

	private String			session_id			= "";
	/**
	 * Like session_id, this defaults to an empty string, so an unset value yields an empty PHONE
	 * element instead of a failure.
	 */
	private String			phone				= "";
	
	private byte[]			sendBuffer;

	public void setSession_id(String session_id)
	{
		this.session_id = session_id;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String builder()
	{
		String retVal = null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			builder = dbf.newDocumentBuilder();
			Document document = builder.newDocument();

			Element root = document.createElement(MAIN_FORCED_EXIT);
			document.appendChild(root);

			Node session_id = document.createElement(NODE_SESSION_ID);
			session_id.appendChild(document.createTextNode(this.session_id));
			root.appendChild(session_id);

			// PHONE is appended after SESSION-ID, so the serialized children keep that order.
			Node phone = document.createElement(NODE_PHONE);
			phone.appendChild(document.createTextNode(this.phone));
			root.appendChild(phone);

			XMLSerializer xmlse = new XMLSerializer();
			retVal = xmlse.documentWriter(document);
		}
		catch (Exception e)
		{
			Log.w(TAG, e.toString());
		}

		return retVal;
	}

	@Override
	public byte[] getSendByte()
	{
		try
		{
			byte[] body = builder().getBytes("UTF-8");

			// header: 4-byte total length, 2-byte packet number, one zero byte; then the XML body
			int packet_len = DefinePacket.PACKET_HEADER_SIZE + body.length;
			// The length written into the header counts the header as well as the body: a 40-byte
			// body gives PACKET_HEADER_SIZE + 40.
			sendBuffer = new byte[packet_len];

			byte[] packet_len_byte = DataUtil.intToByte(packet_len);
			byte[] packet_num_byte = DataUtil.shortToByteArray(PACKET_NUM);

			System.arraycopy(packet_len_byte, 0, sendBuffer, 0, 4);
			System.arraycopy(packet_num_byte, 0, sendBuffer, 4, 2);
			sendBuffer[6] = 0x00;
			System.arraycopy(body, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, body.length);

			if (StaticData.isDebug)
			{
				Log.i("SEND_PACKET", "Packet Num :: " + PACKET_NUM + " Len :: " + packet_len);
				// Logs a second, freshly built copy of the XML rather than the bytes already
				// packed into sendBuffer.
				Log.i("SEND_PACKET", builder());
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}

		return sendBuffer;
	}

	@Override
	public short getPacketNum()
	{
		return PACKET_NUM;
	}
}
