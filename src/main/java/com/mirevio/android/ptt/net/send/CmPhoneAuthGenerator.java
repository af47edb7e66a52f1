/*
 * Builds a PHONE_AUTH_GENERATOR request with a COMPANY element and a PHONE element, and frames it
 * into a length-prefixed packet. Only the phone can be set; the company text comes from a field
 * initializer and has no setter. getSendByte serializes through builder, writes the header, and
 * copies in the UTF-8 body.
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

public class CmPhoneAuthGenerator extends Packet {
    
    private final String TAG = "CmPhoneAuthGenerator";
    private final String MAIN_PHONE_AUTH_GENERATOR = "PHONE_AUTH_GENERATOR";
    private final String NODE_COMPANY = "COMPANY";
    private final String NODE_PHONE = "PHONE";
    
    private final short PACKET_NUM  = DefinePacket.PKT_PHONE_AUTH_GR;
    
    /**
     * There is no setter, so every instance sends this same COMPANY value.
     */
    private String company =  "INTERWARESOFT";
    private String phone=  "";
    
    private byte[] sendBuffer;
    
    public CmPhoneAuthGenerator(){
    }
    
    public void setPhone(String phone){
        this.phone = phone;
    }
    
    /**
     * Produces root PHONE_AUTH_GENERATOR with COMPANY before PHONE; a new document is created per
     * call, and null is returned after a logged warning on any exception.
     */
    public String builder(){
        String result = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();

            Document document = builder.newDocument();

            Element root = document.createElement(MAIN_PHONE_AUTH_GENERATOR);
            document.appendChild(root);

            Node company = document.createElement(NODE_COMPANY);
            company.appendChild(document.createTextNode(this.company));
            root.appendChild(company);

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
            // Encodes to UTF-8 so that the length field counts bytes; a null from builder raises
            // an exception here, which is then caught.
            byte[] tempBody = builder().getBytes("UTF-8");

            // For a body of 90 bytes the length field holds PACKET_HEADER_SIZE + 90, header
            // included.
            int totalLength = DefinePacket.PACKET_HEADER_SIZE + tempBody.length;

            sendBuffer = new byte[totalLength];

            byte[] len = DataUtil.intToByte(totalLength);
            byte[] pid = DataUtil.shortToByteArray(PACKET_NUM);

            // The length occupies bytes 0–3 and the packet number bytes 4–5.
            System.arraycopy(len, 0, sendBuffer, 0, 4);
            System.arraycopy(pid, 0, sendBuffer, 4, 2);

            // Byte 6 of the header is always zero for this packet.
            sendBuffer[6] = (byte) (0x00);

            System.arraycopy(tempBody, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, tempBody.length);
            
            if(StaticData.isDebug){
                Log.i("SEND_PACKET", "Packet Num :: "+PACKET_NUM+" Len :: "+totalLength);
                // Logs the XML by building it again, so debug mode doubles the serialization work.
                Log.i("SEND_PACKET", builder());
            }
        } catch (Exception e) {
            // After logging, the method falls through and returns the current contents of
            // sendBuffer.
            Log.e(TAG, e.toString());
        }

        return sendBuffer;
    }

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}

}
