/*
 * Builds the wire form of a profile query: the stored session id and phone go into a PROFILE_QUERY
 * XML document, which is serialized and placed behind a binary header. builder and getSendByte
 * read the fields when they are called, so the setters must run first. getSendByte calls builder
 * and encodes its string as UTF-8. It then writes a 4-byte total length, the 2-byte packet number
 * and a zero byte ahead of the body.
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

public class CmProFileQuery extends Packet {

	private final String TAG = "CmProFileQuery";
	private final String MAIN_PROFILE_QUERY = "PROFILE_QUERY";
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_PHONE = "PHONE";
	
	private final short PACKET_NUM = DefinePacket.PKT_PROFILE_QUERY;
	/**
	 * Holds the last framed packet. It is rebuilt on every getSendByte call and set to null when
	 * framing fails.
	 */
	private byte[] sendBuffer;
	private String session_id = "";
	private String phone = "";
	
	public void setSession_id(String session_id){
		this.session_id = session_id;
	}
	
	public void setPhone(String phone){
		this.phone = phone;
	}
	
	/**
	 * Returns the serialized XML, or null when creating the parser or serializing throws; the
	 * exception is only logged at warning level. Fields that were never set still produce empty
	 * SESSION-ID and PHONE elements.
	 */
	public String builder() {
		String message = null;
		Document document = null;
		try {
			DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = icFactory.newDocumentBuilder();
            
            document = docBuilder.newDocument();
            Element mainRootElement = document.createElement(MAIN_PROFILE_QUERY);	
            document.appendChild(mainRootElement);
            
            Node session_id = document.createElement(NODE_SESSION_ID);
            session_id.appendChild(document.createTextNode(this.session_id));
            mainRootElement.appendChild(session_id);
            
            Node phone = document.createElement(NODE_PHONE);
            phone.appendChild(document.createTextNode(this.phone));
            mainRootElement.appendChild(phone);
            
            XMLSerializer xmlse = new XMLSerializer();
            message = xmlse.documentWriter(document);
		}catch(Exception e){
			Log.w(TAG,e.toString());
		}	
		return message;
	}

	@Override
	public byte[] getSendByte() {
		try{
			byte[] bxml = builder().getBytes("UTF-8");
			// The length counts the header as well. A 90-byte body gives PACKET_HEADER_SIZE + 90,
			// which is also the array size.
			int packet_length = DefinePacket.PACKET_HEADER_SIZE + bxml.length;
			sendBuffer = new byte[packet_length];
			
			byte[] length = DataUtil.intToByte(packet_length); 
			byte[] no = DataUtil.shortToByteArray(PACKET_NUM);
			
			System.arraycopy(length, 0, sendBuffer, 0, 4);
			System.arraycopy(no, 0, sendBuffer, 4, 2);
			sendBuffer[6] = 0;
			// The body starts at PACKET_HEADER_SIZE, so any bytes between offset 7 and that offset
			// keep the zero they got at allocation.
			System.arraycopy(bxml, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, bxml.length);
			
			if(StaticData.isDebug){
				Log.i("SEND_PACKET","Packet Num :: " + PACKET_NUM + " Len :: " + packet_length);
				// builder runs a second time here only to produce the XML for the log.
				Log.i("SEND_PACKET",builder());
			}
		}catch(Exception e){
			Log.e(TAG,e.toString());
			sendBuffer = null;
		}

		// If anything above threw, this is null.
		return sendBuffer;
	}

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}

}
