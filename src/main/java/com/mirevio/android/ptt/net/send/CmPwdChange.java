/*
 * Frames a password change request. The phone, password, auth key and sequence values are written,
 * in that order, as children of a PWD_CHANGE XML root. The setters need to run before getSendByte.
 * getSendByte calls builder, encodes the result as UTF-8 and prepends a header of total length,
 * packet number and a zero byte. No session id is sent, neither in the XML nor in the header.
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

public class CmPwdChange extends Packet {

	private final String TAG = "CmPwdChange";
	private final String MAIN_PWD_CHANGE = "PWD_CHANGE";
	private final String NODE_PHONE = "PHONE";
	private final String NODE_PWD = "PWD";
	private final String NODE_AUTH_KEY = "AUTH-KEY";
	private final String NODE_SEQ = "SEQ";
	
	private final short PACKET_NUM = DefinePacket.PKT_PWD_CHANGE;
	private byte[] sendBuffer;
	private String authKey = "";
	private String pwd = "";
	private String phone = "";
	/**
	 * Each value defaults to an empty string, so an unset field becomes an empty element rather
	 * than a missing one.
	 */
	private String seq = "";
	
	
	public void setSeq(String seq){
		this.seq = seq;
	}
	public void setPhone(String _phone){
		phone = _phone;
	}
	public void setPwd(String _pwd){
		pwd = _pwd;
	}
	public void setAuthKey(String _authKey){
		authKey = _authKey;
	}
	
	/**
	 * Returns null when creating the parser or serializing throws. The warning log holds only the
	 * exception text, not the field values.
	 */
	public String builder() {
		String message = null;
		Document document = null;
		try {
			DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = icFactory.newDocumentBuilder();
            
            document = docBuilder.newDocument();
            Element mainRootElement = document.createElement(MAIN_PWD_CHANGE);	
            document.appendChild(mainRootElement);
            
            /** PHONE 삽입 **/
            Node phone = document.createElement(NODE_PHONE);
            phone.appendChild(document.createTextNode(this.phone));
            mainRootElement.appendChild(phone);
            
            /** PWD 삽입 **/
            Node pwd = document.createElement(NODE_PWD);
            pwd.appendChild(document.createTextNode(this.pwd));
            mainRootElement.appendChild(pwd);
            
            /** AUTH_KEY 삽입 **/
            Node authKey = document.createElement(NODE_AUTH_KEY);
            authKey.appendChild(document.createTextNode(this.authKey));
            mainRootElement.appendChild(authKey);
            
            // SEQ is appended after AUTH-KEY, which makes it the last child of the root.
            Node seq = document.createElement(NODE_SEQ);
            seq.appendChild(document.createTextNode(this.seq));
            mainRootElement.appendChild(seq);
			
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
			// The length includes the header: an 80-byte body gives PACKET_HEADER_SIZE + 80,
			// written into bytes 0 to 3.
			int packet_length = DefinePacket.PACKET_HEADER_SIZE + bxml.length;
			sendBuffer = new byte[packet_length];
			
			byte[] length = DataUtil.intToByte(packet_length); 
			byte[] no = DataUtil.shortToByteArray(PACKET_NUM);
			
			System.arraycopy(length, 0, sendBuffer, 0, 4);
			System.arraycopy(no, 0, sendBuffer, 4, 2);
			sendBuffer[6] = 0;
			// The XML starts at offset PACKET_HEADER_SIZE. Any gap after byte 6 keeps the zero it
			// got at allocation.
			System.arraycopy(bxml, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, bxml.length);
			
			if(StaticData.isDebug){
				// the XML body carries the password and auth key, so only the header is logged
				Log.i("SEND_PACKET","Packet Num :: " + PACKET_NUM + " Len :: " + packet_length);
			}
		}catch(Exception e){
			// Only the exception text is logged, and the method then returns the sendBuffer field
			// as it stands.
			Log.e(TAG,e.toString());
		}

		return sendBuffer;
	}

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}

}
