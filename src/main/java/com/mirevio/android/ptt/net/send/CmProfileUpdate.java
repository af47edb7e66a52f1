/*
 * Frames a profile update request. Session id, phone, nickname, sex, age, picture and the old and
 * new passwords become children of a PROFILE_UPDATE XML root, always in that order. Setters fill
 * the fields, builder serializes them, and getSendByte encodes the text as UTF-8 and puts an
 * 11-byte header in front. This header also carries the session id as a 4-byte integer at offsets
 * 7 to 10, so session_id must hold decimal digits before getSendByte is called. Any failure makes
 * getSendByte return null.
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

public class CmProfileUpdate extends Packet {

	private final String TAG = "CmProfileUpdate";
	private final String MAIN_PROFILE_UPDATE = "PROFILE_UPDATE";
	private final String NODE_SESSION_ID = "SESSION-ID";
	private final String NODE_PHONE = "PHONE";
	private final String NODE_NICK = "NICK";
	private final String NODE_SEX = "SEX";
	private final String NODE_AGE = "AGE";
	private final String NODE_PICTURE = "PICTURE";
	private final String NODE_OLD_PWD = "OLD-PWD";
	private final String NODE_NEW_PWD = "NEW-PWD";
	
	private final short PACKET_NUM = DefinePacket.PKT_PROFILE_UPDATE;
	private byte[] sendBuffer;
	private String session_id = "";
	private String phone = "";
	private String nick = "";
	private String sex = "";
	private String age = "";
	private String picture = "";
	private String oldPwd = "";
	/**
	 * Every field starts as the empty string, so unset values still produce empty elements. Sex
	 * and age are sent as text with no range check.
	 */
	private String newPwd = "";
	
	
	public void setNick(String nick){
		this.nick = nick;
	}
	public void setSex(String sex){
		this.sex = sex;
	}
	public void setAge(String age){
		this.age = age;
	}
	public void setPicture(String picture){
		this.picture = picture;
	}
	public void setOldPwd(String oldPwd){
		this.oldPwd = oldPwd;
	}
	public void setNewPwd(String newPwd){
		this.newPwd = newPwd;
	}
	public void setSession_id(String session_id){
		this.session_id = session_id;
	}
	public void setPhone(String phone){
		this.phone = phone;
	}
	
	/**
	 * Returns null if creating the parser or serializing throws. The order of elements follows the
	 * order of the append calls, so moving a block changes the XML that is sent.
	 */
	public String builder() {
		String message = null;
		Document document = null;
		try {
			DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = icFactory.newDocumentBuilder();
            
            document = docBuilder.newDocument();
            Element mainRootElement = document.createElement(MAIN_PROFILE_UPDATE);	
            document.appendChild(mainRootElement);
            
            /** SESSION -ID 삽입 **/
            Node session_id = document.createElement(NODE_SESSION_ID);
            session_id.appendChild(document.createTextNode(this.session_id));
            mainRootElement.appendChild(session_id);
            
            /** PHONE 삽입 **/
            Node phone = document.createElement(NODE_PHONE);
            phone.appendChild(document.createTextNode(this.phone));
            mainRootElement.appendChild(phone);
            
            /** NICK 삽입 **/
            Node nick = document.createElement(NODE_NICK);
            nick.appendChild(document.createTextNode(this.nick));
            mainRootElement.appendChild(nick);
            
            /** SEX 삽입 **/
            Node sex = document.createElement(NODE_SEX);
            sex.appendChild(document.createTextNode(this.sex));
            mainRootElement.appendChild(sex);
            
            /** AGE  삽입 **/
            Node age = document.createElement(NODE_AGE);
            age.appendChild(document.createTextNode(this.age));
            mainRootElement.appendChild(age);

            /** PICTURE 삽입 **/
            Node picture = document.createElement(NODE_PICTURE);
            // Only the picture is added as a CDATA section. Its characters are written between
            // CDATA markers instead of having & and < turned into entities, as happens in the text
            // nodes.
            picture.appendChild(document.createCDATASection(this.picture));
            mainRootElement.appendChild(picture);
            
            /** OLD PWD 삽입 **/
            Node oldPwd = document.createElement(NODE_OLD_PWD);
            oldPwd.appendChild(document.createTextNode(this.oldPwd));
            mainRootElement.appendChild(oldPwd);
            
            /** NEW PWD 삽입 **/
            Node newPwd = document.createElement(NODE_NEW_PWD);
            newPwd.appendChild(document.createTextNode(this.newPwd));
            mainRootElement.appendChild(newPwd);
            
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
			// The header here is a literal 11 bytes: 4 for the length, 2 for the packet number, 1
			// zero byte and 4 for the session integer. A 300-byte body gives a packet_length of
			// 311.
			int packet_length = 11 + bxml.length;
			sendBuffer = new byte[packet_length];
			
			byte[] length = DataUtil.intToByte(packet_length); 
			byte[] no = DataUtil.shortToByteArray(PACKET_NUM);
			// session_id must parse as a decimal int. An empty or non-numeric value throws
			// NumberFormatException, and the catch below drops the half-built buffer.
			byte[] session = DataUtil.intToByte(Integer.parseInt(session_id));
			
			System.arraycopy(length, 0, sendBuffer, 0, 4);
			System.arraycopy(no, 0, sendBuffer, 4, 2);
			sendBuffer[6] = 0;
			// Bytes 7 to 10 carry the parsed session id; for example, "1234" becomes
			// intToByte(1234). The same id also appears as text inside the XML body.
			System.arraycopy(session, 0, sendBuffer, 7, 4);
			// The body starts right after the session bytes at offset 11, which matches the length
			// computed above.
			System.arraycopy(bxml, 0, sendBuffer, 11, bxml.length);
			
			if(StaticData.isDebug){
				// the XML body carries passwords, so only the header is logged
				Log.i("SEND_PACKET","Packet Num :: " + PACKET_NUM + " Len :: " + packet_length);
			}
		}catch(Exception e){
			Log.e(TAG,e.toString());
			// Clearing the field means a partly filled array is not returned after a failure.
			sendBuffer = null;
		}

		// This returns null when building failed.
		return sendBuffer;
	}

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}

}
