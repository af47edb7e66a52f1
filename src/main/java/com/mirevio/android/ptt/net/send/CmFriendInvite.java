/*
 * Builds the friend-invite request. Four setters fill the session id, phone, channel number and
 * message. builder() writes them as child elements of a FRIEND_INVITE XML document in that order,
 * and getSendByte() packs the UTF-8 XML behind a header carrying the total length and the packet
 * number. The fields are read on every build, so they must be set before getSendByte() and can be
 * changed between sends to reuse the object.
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

public class CmFriendInvite extends Packet
{
	private final String	TAG					= "CmFriendInvite";
	private final String	MAIN_FRIEND_INVITE	= "FRIEND_INVITE";
	private final String	NODE_SESSION_ID		= "SESSION-ID";
	private final String	NODE_PHONE			= "PHONE";
	private final String	NODE_CHNUM			= "CHNUM";
	private final String	NODE_MSG			= "MSG";

	private final short		PACKET_NUM			= DefinePacket.PKT_FRIEND_INVITE;

	private String			session_id			= "";
	private String			phone				= "";
	private String			chnum				= "";
	/**
	 * All four fields start as empty strings, so any value that is not set is sent as an empty
	 * element.
	 */
	private String			msg					= "";

	private byte[]			sendBuffer;

	public void setChnum(String chnum)
	{
		this.chnum = chnum;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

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

			Element root = document.createElement(MAIN_FRIEND_INVITE);
			document.appendChild(root);

			Node session_id = document.createElement(NODE_SESSION_ID);
			session_id.appendChild(document.createTextNode(this.session_id));
			root.appendChild(session_id);

			Node phone = document.createElement(NODE_PHONE);
			phone.appendChild(document.createTextNode(this.phone));
			root.appendChild(phone);

			Node chnum = document.createElement(NODE_CHNUM);
			chnum.appendChild(document.createTextNode(this.chnum));
			root.appendChild(chnum);

			Node msg = document.createElement(NODE_MSG);
			msg.appendChild(document.createTextNode(this.msg));
			root.appendChild(msg);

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
			// The body is encoded as UTF-8, so a non-ASCII message makes body.length larger than
			// msg.length(). The header length uses the byte count.
			byte[] body = builder().getBytes("UTF-8");

			// header: 4-byte total length, 2-byte packet number, one zero byte; then the XML body
			int packet_len = DefinePacket.PACKET_HEADER_SIZE + body.length;
			sendBuffer = new byte[packet_len];

			byte[] packet_len_byte = DataUtil.intToByte(packet_len);
			byte[] packet_num_byte = DataUtil.shortToByteArray(PACKET_NUM);

			System.arraycopy(packet_len_byte, 0, sendBuffer, 0, 4);
			System.arraycopy(packet_num_byte, 0, sendBuffer, 4, 2);
			// A new Java array is already zeroed, so this line only makes the fixed zero byte
			// explicit.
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

		// On any exception the method still returns sendBuffer: null after a failed first call,
		// otherwise the buffer from the previous successful call.
		return sendBuffer;
	}

	@Override
	public short getPacketNum()
	{
		return PACKET_NUM;
	}
}
