/*
 * Frames an RTP query that sends a session id and an RTP sequence value as the two children of an
 * RTP_QUERY XML root. builder serializes the current field values. getSendByte wraps the UTF-8
 * bytes behind a header of total length, packet number and a zero byte. The setters can run in
 * either order, but both should run before getSendByte, because it reads the fields when it is
 * called.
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

public class CmRtpQuery extends Packet {
	
	private final String TAG = "CmRtpQuery";
	private final String MAIN_RTP_QUERY = "RTP_QUERY";
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_RTP_SEQ = "RTP-SEQ";
	
	private final short PACKET_NUM = DefinePacket.PKT_RTP_QUERY;
	private byte[] sendBuffer;
	/**
	 * Kept as a string and inserted as element text, so no numeric check is made here.
	 */
	private String rtpSeq = "";
	private String session_id = "";
	
	public void setRtpSeq(String rtpSeq){
		this.rtpSeq = rtpSeq;
	}
	
	public void setSession_id(String session_id){
		this.session_id = session_id;
	}
	
	/**
	 * Returns null when the DOM builder or the serializer throws. SESSION-ID is appended before
	 * RTP-SEQ, which fixes their order in the XML.
	 */
	public String builder() {
		String message = null;
		Document document = null;
		try {
			DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = icFactory.newDocumentBuilder();
            
            document = docBuilder.newDocument();
            Element mainRootElement = document.createElement(MAIN_RTP_QUERY);	
            document.appendChild(mainRootElement);
            
            Node session_id = document.createElement(NODE_SESSION_ID);
            session_id.appendChild(document.createTextNode(this.session_id));
            mainRootElement.appendChild(session_id);
            
            Node rtpSeq = document.createElement(NODE_RTP_SEQ);
            rtpSeq.appendChild(document.createTextNode(this.rtpSeq));
            mainRootElement.appendChild(rtpSeq);
			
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
			// For example, a 60-byte body gives a packet_length of PACKET_HEADER_SIZE + 60, which
			// is written into bytes 0 to 3.
			int packet_length = DefinePacket.PACKET_HEADER_SIZE + bxml.length;
			sendBuffer = new byte[packet_length];
			
			byte[] length = DataUtil.intToByte(packet_length); 
			byte[] no = DataUtil.shortToByteArray(PACKET_NUM);
			
			System.arraycopy(length, 0, sendBuffer, 0, 4);
			System.arraycopy(no, 0, sendBuffer, 4, 2);
			sendBuffer[6] = 0;
			// The whole XML is copied in starting at PACKET_HEADER_SIZE, so it fills the array
			// exactly to its end.
			System.arraycopy(bxml, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, bxml.length);
			
			if(StaticData.isDebug){
				Log.i("SEND_PACKET","Packet Num :: " + PACKET_NUM + " Len :: " + packet_length);
				// builder is called again only so the XML can be logged.
				Log.i("SEND_PACKET",builder());
			}
		}catch(Exception e){
			Log.e(TAG,e.toString());
		}

		return sendBuffer;
	}

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}

}
