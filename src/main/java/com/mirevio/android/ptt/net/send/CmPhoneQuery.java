/*
 * Builds a PHONE_QUERY request with a single PHONE element and frames it into a binary packet of
 * header plus UTF-8 XML body. setPhone supplies the only value, and getSendByte does the
 * serialization and framing in one call. Unlike some sibling packet classes, a failure clears
 * sendBuffer so callers receive null.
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

public class CmPhoneQuery extends Packet {
    private final String TAG = "CmPhoneQuery";
    private final String MAIN_PHONE_QUERY   = "PHONE_QUERY";
    private final String NODE_PHONE         = "PHONE";
    
    private final short PACKET_NUM  = DefinePacket.PKT_PHONE_QUERY;
    
    /**
     * With no setPhone call the PHONE element is sent with empty text.
     */
    private String phone=  "";
    
    private byte[] sendBuffer;
    
    public CmPhoneQuery(){
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    /**
     * The root is PHONE_QUERY with one PHONE child; if document creation or serialization throws,
     * the warning is logged and null is returned.
     */
    public String builder(){
        String result = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();

            Document document = builder.newDocument();

            Element root = document.createElement(MAIN_PHONE_QUERY);
            document.appendChild(root);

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
            // The length is counted in UTF-8 bytes: a phone string of 11 ASCII digits adds 11
            // bytes to the body, on top of the surrounding XML.
            byte[] tempBody = builder().getBytes("UTF-8");

            // The length includes the header, so totalLength is PACKET_HEADER_SIZE plus the body
            // byte count.
            int totalLength = DefinePacket.PACKET_HEADER_SIZE + tempBody.length;

            sendBuffer = new byte[totalLength];

            byte[] len = DataUtil.intToByte(totalLength);
            byte[] pid = DataUtil.shortToByteArray(PACKET_NUM);

            // The header places 4 length bytes at offset 0 and 2 packet-number bytes at offset 4;
            // byte 6 is cleared after that.
            System.arraycopy(len, 0, sendBuffer, 0, 4);
            System.arraycopy(pid, 0, sendBuffer, 4, 2);

            sendBuffer[6] = (byte) (0x00);

            System.arraycopy(tempBody, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, tempBody.length);
            
            if(StaticData.isDebug){
                Log.i("SEND_PACKET", "Packet Num :: "+PACKET_NUM+" Len :: "+totalLength);
                // Rebuilds the XML to log it, so the phone number appears in debug output.
                Log.i("SEND_PACKET", builder());
            }
        } catch (Exception e) {
            // Returns null when building or framing fails.
            Log.e(TAG, e.toString());
            // Clearing the field also discards a frame left over from an earlier successful call,
            // so no stale packet is returned.
            sendBuffer = null;
        }

        return sendBuffer;
    }

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}

}
