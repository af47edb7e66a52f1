/*
 * Frames a record-end request that carries a session id and a phone inside a RECORD_END XML
 * document. Both values should be set before getSendByte is called. getSendByte serializes them
 * through builder, encodes the text as UTF-8 and writes a 4-byte total length, a 2-byte packet
 * number and a zero byte ahead of the body. getPacketNum returns the same number that is written
 * into bytes 4 and 5.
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

public class CmRecordEnd extends Packet {

	private final String TAG = "CmRecordEnd";
	private final String MAIN_RECORD_END = "RECORD_END";
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_PHONE = "PHONE";
	
	private final short PACKET_NUM = DefinePacket.PKT_RECORD_END;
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
	 * Returns the XML string, or null if building or serializing throws. Empty fields still yield
	 * empty SESSION-ID and PHONE elements.
	 */
	public String builder() {
		String message = null;
		Document document = null;
		try {
			DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = icFactory.newDocumentBuilder();
            
            document = docBuilder.newDocument();
            Element mainRootElement = document.createElement(MAIN_RECORD_END);	
            document.appendChild(mainRootElement);
            
            /** SESSION -ID 삽입 **/
            Node session_id = document.createElement(NODE_SESSION_ID);
            session_id.appendChild(document.createTextNode(this.session_id));
            mainRootElement.appendChild(session_id);
            
            /** PHONE 삽입 **/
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
	public byte[] getSendByte(){
		try{
			// If builder returned null, getBytes throws a NullPointerException, which the catch
			// below logs.
			byte[] bxml = builder().getBytes("UTF-8");
			// For a 70-byte body, both the packet length and the array size are PACKET_HEADER_SIZE
			// + 70.
			int packet_length = DefinePacket.PACKET_HEADER_SIZE + bxml.length;
			sendBuffer = new byte[packet_length];
			
			byte[] length = DataUtil.intToByte(packet_length); 
			byte[] no = DataUtil.shortToByteArray(PACKET_NUM);
			
			System.arraycopy(length, 0, sendBuffer, 0, 4);
			System.arraycopy(no, 0, sendBuffer, 4, 2);
			// Byte 6 is set to zero explicitly, although a new array already holds zero there.
			sendBuffer[6] = 0;
			System.arraycopy(bxml, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, bxml.length);
			
			if(StaticData.isDebug){
				Log.i("SEND_PACKET","Packet Num :: " + PACKET_NUM + " Len :: " + packet_length);
				// Logs a second, freshly built copy of the XML.
				Log.i("SEND_PACKET",builder());
			}
		}catch(Exception e){
			Log.e(TAG,e.toString());
		}

		return sendBuffer;
	}
	
	@Override
	public short getPacketNum(){
		return PACKET_NUM;
	}

}
