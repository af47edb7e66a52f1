/*
 * Builds the user-info-update request. Setters fill five string fields, builder() turns them into
 * an XML document with a USER_INFO_UPDATE root and one child per field, and getSendByte() puts the
 * UTF-8 bytes of that XML behind a binary header holding the total length and the packet number.
 * Every field starts as an empty string, so an unset value is sent as an empty element.
 * getSendByte() calls builder() itself, so the setters must run before it.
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

public class CmUserInfoUpdate extends Packet {
	
	/**
	 * Holds the last framed packet. getSendByte() replaces it on success; when framing throws, the
	 * old value is returned, which is null if no call has succeeded yet.
	 */
	private byte[] sendBuffer;

	private final String TAG = "CmUserInfoUpdate";
	
	private final String MAIN_USER_INFO_UPDATE = "USER_INFO_UPDATE";

    /**
     * Child element names, appended under the root in the order builder() uses: session id, phone,
     * nick, channel number, geo code.
     */
    private final String NODE_SESSION_ID = "SESSION-ID";
    private final String NODE_PHONE = "PHONE";
    private final String NODE_NICK = "NICK";
    private final String NODE_CH_NUM = "CH-NUM";
    private final String NODE_GEO_CODE = "GEO-CODE";
    
    private final short PACKET_NUM = DefinePacket.PKT_USER_INFO_UPDATE;
    
	private String sessionId;
	private String phone;
	private String nick;
	private String chNum;
	private String geoCode;
    
	public CmUserInfoUpdate() {
		sessionId = "";
		phone = "";
		nick = "";
		chNum = "";
		geoCode = "";
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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
	
	/**
	 * Joins the two values with a comma and no space, latitude first; for example ("37.5",
	 * "127.0") gives "37.5,127.0".
	 */
	public void setGeoCode(String latitude, String longitude) {
		this.geoCode = String.format("%s,%s", latitude, longitude);
	}
	
	/**
	 * Builds a fresh DOM on each call and serialises it through XMLSerializer. Any exception is
	 * logged as a warning and null is returned, never a partial string.
	 */
	public String builder() {
		String s = null;
		try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document document = builder.newDocument();
            
            Element root = document.createElement(MAIN_USER_INFO_UPDATE);
            document.appendChild(root);

            Node sessionId = document.createElement(NODE_SESSION_ID);
            sessionId.appendChild(document.createTextNode(this.sessionId));
            root.appendChild(sessionId);
            
            Node phone = document.createElement(NODE_PHONE);
            phone.appendChild(document.createTextNode(this.phone));
            root.appendChild(phone);
            
            Node nick = document.createElement(NODE_NICK);
            nick.appendChild(document.createTextNode(this.nick));
            root.appendChild(nick);
            
            Node chNum = document.createElement(NODE_CH_NUM);
            chNum.appendChild(document.createTextNode(this.chNum));
            root.appendChild(chNum);

            Node geoCode = document.createElement(NODE_GEO_CODE);
            geoCode.appendChild(document.createTextNode(this.geoCode));
            root.appendChild(geoCode);
            
            XMLSerializer xmlse = new XMLSerializer();
			s = xmlse.documentWriter(document);
        } catch(Exception e) {
            Log.w(TAG, e.toString());
        }
        return s;
	}
	
	@Override
	public byte[] getSendByte() {
		try {
			// Encodes as UTF-8 so that the length below counts bytes rather than characters; a
			// multi-byte nick makes xml.length larger than the string length. A null from
			// builder() throws here and falls into the catch.
			byte[] xml = builder().getBytes("UTF-8");
			
			// The length field counts the header as well as the body; a 120-byte XML body gives
			// PACKET_HEADER_SIZE + 120.
			int packetLen = DefinePacket.PACKET_HEADER_SIZE + xml.length;
			sendBuffer = new byte[packetLen];
			
			byte[] len = DataUtil.intToByte(packetLen);
			byte[] packetNum = DataUtil.shortToByteArray(PACKET_NUM);
			
			// Header layout: bytes 0-3 hold the length, bytes 4-5 the packet number, byte 6 is
			// zero, and the body starts at PACKET_HEADER_SIZE.
			System.arraycopy(len, 0, sendBuffer, 0, 4);
			System.arraycopy(packetNum, 0, sendBuffer, 4, 2);
			
			sendBuffer[6] = (byte)0;
			
			System.arraycopy(xml, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, xml.length);
			
			if (StaticData.isDebug) {
				Log.i("SEND_PACKET", "Packet Num :: " + PACKET_NUM + " Len :: " + packetLen);
				// Calls builder() a second time to log the body, so debug builds serialise the
				// document twice.
				Log.i("SEND_PACKET", builder());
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
