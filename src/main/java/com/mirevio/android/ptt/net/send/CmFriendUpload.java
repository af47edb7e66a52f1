/*
 * Builds the friend-upload request, which carries any number of phone values. addPhone() appends
 * to a list, and builder() writes the session id, then one PHONE element per list entry in
 * insertion order, under a FRIEND_UPLOAD root. getSendByte() then frames the UTF-8 XML with a
 * length and packet-number header. The list is never cleared, so every getSendByte() call sends
 * all phones added so far.
 */
package com.mirevio.android.ptt.net.send;

import android.util.Log;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.util.DataUtil;
import com.mirevio.android.ptt.util.XMLSerializer;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CmFriendUpload extends Packet
{
	private final String			TAG						= "CmFriendUpload";
	private final String			MAIN_FRIEND_UPLOAD		= "FRIEND_UPLOAD";
	private final String			NODE_SESSION_ID			= "SESSION-ID";
	private final String			NODE_PHONE				= "PHONE";

	private final short				PACKET_NUM				= DefinePacket.PKT_FRIEND_UPLOAD;

	private String					session_id				= "";
	/**
	 * Duplicates are kept. With no phones added, the XML holds only the SESSION-ID element.
	 */
	private ArrayList<String>		phone					= new ArrayList<String>();

	private byte[]					sendBuffer;

	public void setSession_id(String session_id)
	{
		this.session_id = session_id;
	}

	public void addPhone(String phone)
	{
		this.phone.add(phone);
	}

	/**
	 * Unlike the other builders, this one returns straight from the try block. Reaching the final
	 * return means an exception was logged.
	 */
	public String builder()
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;

			builder = dbf.newDocumentBuilder();

			Document document = builder.newDocument();

			Element root = document.createElement(MAIN_FRIEND_UPLOAD);
			document.appendChild(root);

			Node session_id = document.createElement(NODE_SESSION_ID);
			session_id.appendChild(document.createTextNode(this.session_id));
			root.appendChild(session_id);

			for (int i = 0; i < this.phone.size(); i++)
			{
				Node phone = document.createElement(NODE_PHONE);
				phone.appendChild(document.createTextNode(this.phone.get(i)));
				// In debug mode each phone is logged as it is added, and getSendByte() then logs
				// the whole XML again by rebuilding it.
				if(StaticData.isDebug)
					Log.i("TEST", this.phone.get(i));
				root.appendChild(phone);
			}

			XMLSerializer xmlse = new XMLSerializer();
			return xmlse.documentWriter(document);
		}
		catch (Exception e)
		{
			Log.w(TAG, e.toString());
		}

		return null;
	}

	@Override
	public byte[] getSendByte()
	{
		try
		{
			// A failed build returns null, which makes getBytes throw. The catch then leaves the
			// previous sendBuffer, or null, as the result.
			byte[] body = builder().getBytes("UTF-8");

			// header: 4-byte total length, 2-byte packet number, one zero byte; then the XML body
			int packet_len = DefinePacket.PACKET_HEADER_SIZE + body.length;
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
