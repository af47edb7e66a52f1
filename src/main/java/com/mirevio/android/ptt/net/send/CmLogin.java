/*
 * Builds the login request as XML holding phone, password and nickname, then frames it into a
 * length-prefixed binary packet. Callers set the fields through the setters and then call
 * getSendByte. getSendByte calls builder for the body, writes a header with the total length, the
 * packet number and a zero byte, and appends the UTF-8 body. Fields keep their last set values, so
 * one instance can be framed again after a change. loginHandler has a getter but is not assigned
 * anywhere in this class.
 */
package com.mirevio.android.ptt.net.send;

import android.util.Log;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.net.sax.helper.LoginHandler;
import com.mirevio.android.ptt.util.DataUtil;
import com.mirevio.android.ptt.util.XMLSerializer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 로그인
 */
public class CmLogin extends Packet {    
    private final String TAG = "CmLogin";
    private final String MAIN_LOGIN = "LOGIN";
    private final String NODE_PHONE = "PHONE";
    private final String NODE_PWD = "PWD";
    private final String NODE_NICK  = "NICK";
    private final short PACKET_NUM  = DefinePacket.PKT_LOGIN;
    
    /**
     * Empty defaults mean an unset field still produces its element, with empty text rather than
     * no element at all.
     */
    private String phone = "";
    private String pwd=  "";
    private String nick = "";
    
    /**
     * Allocated again on each getSendByte call, so it holds the most recent frame.
     */
    private byte[] sendBuffer;
    private LoginHandler loginHandler;
    
    public CmLogin(){ }
    
    public LoginHandler getLoginHandler() {
        return loginHandler;
    }

    public void setPhone(String phone){
        this.phone = phone;
    }
    
    public void setPwd(String pwd){
        this.pwd = pwd;
    }
    
    public void setNick(String nick){
        this.nick = nick;
    } 
    
    /**
     * Creates a fresh DOM on each call with root LOGIN and children PHONE, PWD and NICK in that
     * order, and serializes it with XMLSerializer; if any step throws, the warning is logged and
     * null is returned.
     */
    public String builder(){
        String result = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();

            Document document = builder.newDocument();

            Element root = document.createElement(MAIN_LOGIN);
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

            XMLSerializer xmlse = new XMLSerializer();
            result = xmlse.documentWriter(document);

        } catch (Exception e) {
        	Log.w(TAG, e.toString());
        }

        return result;
    }

    @Override
    public byte[] getSendByte(){
        try {
            // The length counts UTF-8 bytes, not characters: a one-syllable Hangul nickname adds 3
            // bytes to the frame, not 1. If builder returned null, this call throws and the catch
            // block runs.
            byte[] tempBody = builder().getBytes("UTF-8");

            // The length field includes the header itself, so a 100-byte body gives
            // PACKET_HEADER_SIZE + 100.
            int totalLength = DefinePacket.PACKET_HEADER_SIZE + tempBody.length;

            sendBuffer = new byte[totalLength];

            byte[] len = DataUtil.intToByte(totalLength);
            byte[] pid = DataUtil.shortToByteArray(PACKET_NUM);

            // Header layout is bytes 0–3 for totalLength, bytes 4–5 for the packet number and byte
            // 6 set to zero; the body starts at PACKET_HEADER_SIZE.
            System.arraycopy(len, 0, sendBuffer, 0, 4);
            System.arraycopy(pid, 0, sendBuffer, 4, 2);

            sendBuffer[6] = (byte) (0x00);

            System.arraycopy(tempBody, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, tempBody.length);
            
            // the body holds the password, so only the header is logged
            if(StaticData.isDebug){
                Log.i("SEND_PACKET", "Packet Num :: "+PACKET_NUM+" Len :: "+totalLength);
            }
        } catch (Exception e) {
            // On any exception the error is logged and sendBuffer is returned as it stands at that
            // point, which is null if no frame was ever allocated.
            Log.w(TAG, e.toString());
        }

        return sendBuffer;
    }

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}

}
