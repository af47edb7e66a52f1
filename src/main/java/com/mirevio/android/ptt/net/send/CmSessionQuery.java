/*
 * Frames a session query whose XML body holds only a SESSION_QUERY root with a single SESSION-ID
 * child. setSession_id stores the id and builder serializes it. getSendByte then encodes that text
 * as UTF-8 behind a header of total length, packet number and a zero byte.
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

public class CmSessionQuery extends Packet {

	private final String TAG = "CmSessionQuery";
	private final String MAIN_SESSION_QUERY = "SESSION_QUERY";
	private final String NODE_SESSION_ID = "SESSION-ID";
	
	private final short PACKET_NUM = DefinePacket.PKT_SESSION_QUERY;
	private byte[] sendBuffer;
	/**
	 * Defaults to the empty string, which still yields an empty SESSION-ID element.
	 */
	private String session_id = "";
	
	public void setSession_id(String session_id){
		this.session_id = session_id;
	}
	
	/**
	 * Returns null if the DOM builder or the serializer throws. getSendByte then fails on the null
	 * string and logs the error.
	 */
	public String builder() {
		String message = null;
		Document document = null;
		try {
			DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = icFactory.newDocumentBuilder();
            
            document = docBuilder.newDocument();
            Element mainRootElement = document.createElement(MAIN_SESSION_QUERY);	
            document.appendChild(mainRootElement);
            
            Node session_id = document.createElement(NODE_SESSION_ID);
            session_id.appendChild(document.createTextNode(this.session_id));
            mainRootElement.appendChild(session_id);
            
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
			byte[] bxml = builder().getBytes("UTF-8");
			// The total length includes the header; for example, a 45-byte body gives
			// PACKET_HEADER_SIZE + 45.
			int packet_length = DefinePacket.PACKET_HEADER_SIZE + bxml.length;
			sendBuffer = new byte[packet_length];
			
			byte[] length = DataUtil.intToByte(packet_length); 
			byte[] no = DataUtil.shortToByteArray(PACKET_NUM);
			
			System.arraycopy(length, 0, sendBuffer, 0, 4);
			System.arraycopy(no, 0, sendBuffer, 4, 2);
			sendBuffer[6] = 0;
			System.arraycopy(bxml, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, bxml.length);
			
			if(StaticData.isDebug){
				Log.i("SEND_PACKET","Packet Num :: " + PACKET_NUM + " Len :: " + packet_length);
				// builder is called a second time so the log shows the XML next to the header line
				// above.
				Log.i("SEND_PACKET",builder());
			}
		}catch(Exception e){
			Log.e(TAG,e.toString());
		}

		return sendBuffer;
	}
	
	@Override
	public short getPacketNum(){
		// Same value that getSendByte writes into bytes 4 and 5.
		return PACKET_NUM;
	}

}
