/*
 * Builds an OUT request carrying a session id and a phone number as XML, and frames it into a
 * binary packet with a length and packet-number header. Callers set both fields and then call
 * getSendByte, which serializes the body through builder and prefixes the header. When
 * StaticData.isDebug is set, the serialized body is logged as well.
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

public class CmOut extends Packet {
    private final String TAG = "CmOut";
    private final String MAIN_OUT = "OUT";
    private final String NODE_SESSION_ID = "SESSION-ID";
    private final String NODE_PHONE = "PHONE";
    
    private final short PACKET_NUM  = DefinePacket.PKT_OUT;
    
    /**
     * Unset values default to empty strings, so both elements are always written.
     */
    private String session_id = "";
    private String phone=  "";
    
    private byte[] sendBuffer;

    public void setSession_id(String session_id){
        this.session_id = session_id;
    }
    
    public void setPhone(String phone){
        this.phone = phone;
    }

    /**
     * Builds a new document on each call with root OUT, child SESSION-ID first and PHONE second;
     * returns null after logging a warning if creation or serialization throws.
     */
    public String builder(){
        String result = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();

            Document document = builder.newDocument();

            Element root = document.createElement(MAIN_OUT);
            document.appendChild(root);

            Node session_id = document.createElement(NODE_SESSION_ID);
            session_id.appendChild(document.createTextNode(this.session_id));
            root.appendChild(session_id);

            Node phone = document.createElement(NODE_PHONE);
            phone.appendChild(document.createTextNode(this.phone));
            root.appendChild(phone);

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
            // The body is measured in UTF-8 bytes; a null result from builder makes this line
            // throw into the catch block.
            byte[] tempBody = builder().getBytes("UTF-8");

            // Total length covers header plus body; for a 60-byte body it is PACKET_HEADER_SIZE +
            // 60.
            int totalLength = DefinePacket.PACKET_HEADER_SIZE + tempBody.length;

            sendBuffer = new byte[totalLength];

            byte[] len = DataUtil.intToByte(totalLength);
            byte[] pid = DataUtil.shortToByteArray(PACKET_NUM);

            // The length goes in bytes 0–3 and the packet number in bytes 4–5; byte 6 is zeroed
            // next.
            System.arraycopy(len, 0, sendBuffer, 0, 4);
            System.arraycopy(pid, 0, sendBuffer, 4, 2);

            sendBuffer[6] = (byte) (0x00);

            System.arraycopy(tempBody, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, tempBody.length);
            
            if(StaticData.isDebug){
                Log.i("SEND_PACKET", "Packet Num :: "+PACKET_NUM+" Len :: "+totalLength);
                // Calls builder a second time, so the whole document is rebuilt and serialized
                // again just for this log line.
                Log.i("SEND_PACKET", builder());
            }
        } catch (Exception e) {
            // Logged at error level; the method then returns whatever sendBuffer currently holds.
            Log.e(TAG, e.toString());
        }

        return sendBuffer;
    }

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}

}
