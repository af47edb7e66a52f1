/*
 * Builds the user-registration request. The setters store phone, password, nick, auth key and
 * sequence as strings, builder() writes them as children of a USER_REGISTER XML root, and
 * getSendByte() frames the UTF-8 XML behind a header carrying the total length and
 * PKT_USER_REGISTER. Values that are never set go out as empty elements, because the constructor
 * starts every field as "". The setters must run before getSendByte(), since it rebuilds the XML
 * from the current fields on each call.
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

public class CmUserRegister extends Packet {
	
	/**
	 * Last framed packet; a failed getSendByte() returns whatever this already held, null before
	 * the first success.
	 */
	private byte[] sendBuffer;

	private final String TAG = "CmUserRegister";
	
	private final String MAIN_USER_REGISTER = "USER_REGISTER";

    /**
     * Element names in output order: PHONE, PWD, NICK, AUTH-KEY, SEQ.
     */
    private final String NODE_PHONE = "PHONE";
    private final String NODE_PWD = "PWD";
    private final String NODE_NICK = "NICK";
    private final String NODE_AUTH_KEY = "AUTH-KEY";
    private final String NODE_SEQ = "SEQ";
    
    private final short PACKET_NUM = DefinePacket.PKT_USER_REGISTER;
    
    private String phone;
    private String pwd;
    private String nick;
    private String auth_key;
    /**
     * Sequence value kept as text and written unchanged as the SEQ element.
     */
    private String seq;

	public CmUserRegister() {
		phone = "";
		pwd = "";
		nick = "";
		auth_key = "";
		seq = "";
	}
	
	public void setSeq(String seq) {
		this.seq = seq;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public void setAuth_key(String authKey) {
		this.auth_key = authKey;
	}
	
	/**
	 * Creates a new DOM on each call. On any exception it logs a warning and returns null, which
	 * getSendByte() then hits when it encodes the result.
	 */
	public String builder() {
        String s = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document document = builder.newDocument();
            
            Element root = document.createElement(MAIN_USER_REGISTER);
            document.appendChild(root);

            Node phone = document.createElement(NODE_PHONE);
            phone.appendChild(document.createTextNode(this.phone));
            root.appendChild(phone);
            
            Node pwd = document.createElement(NODE_PWD);
            pwd.appendChild(document.createTextNode(this.pwd));
            root.appendChild(pwd);
            
            Node nick = document.createElement(NODE_NICK);
            nick.appendChild(document.createTextNode(this.nick));
            root.appendChild(nick);
            
            Node auth_key = document.createElement(NODE_AUTH_KEY);
            auth_key.appendChild(document.createTextNode(this.auth_key));
            root.appendChild(auth_key);
            
            Node seq = document.createElement(NODE_SEQ);
            seq.appendChild(document.createTextNode(this.seq));
            root.appendChild(seq);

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
			// UTF-8 bytes, so a non-ASCII nick is counted by its encoded byte length in packetLen.
			byte[] xml = builder().getBytes("UTF-8");
			
			// Total length = header + body; a 200-byte body yields PACKET_HEADER_SIZE + 200,
			// written into the first four bytes.
			int packetLen = DefinePacket.PACKET_HEADER_SIZE + xml.length;
			sendBuffer = new byte[packetLen];
			
			byte[] len = DataUtil.intToByte(packetLen);
			byte[] packetNum = DataUtil.shortToByteArray(PACKET_NUM);
			
			// Header bytes 0-3 carry the length and bytes 4-5 the packet number. Byte 6 is then
			// zeroed, and the XML is copied in from PACKET_HEADER_SIZE onward.
			System.arraycopy(len, 0, sendBuffer, 0, 4);
			System.arraycopy(packetNum, 0, sendBuffer, 4, 2);
			
			sendBuffer[6] = (byte)0;
			
			System.arraycopy(xml, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, xml.length);
			
			if (StaticData.isDebug) {
				// The XML body carries the password and auth key, so only the header is logged
				Log.i("SEND_PACKET", "Packet Num :: " + PACKET_NUM + " Len :: " + packetLen);
			}
		} catch (Exception e) {
			// Errors are only logged, so the caller gets the previous buffer back rather than an
			// exception.
			Log.e(TAG, e.toString());
		}
		return sendBuffer;
	}
	
	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}
	
}
