/*
 * Builds a PHOTO_QUERY request holding session id, photo id, width and height as XML, and frames
 * it with a length and packet-number header. The packet number starts from a defined constant but
 * can be replaced through setPacketNum. getSendByte and getPacketNum both read the current value,
 * so any override must come before framing for the header and the reported number to agree. Width
 * and height are strings, so the caller decides how they are formatted.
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

/**
 * 사진요청
 */
public class CmPhotoQuery extends Packet {
    private final String TAG        = "CmPhotoQuery";
    private final String MAIN_PHOTO_QUERY   = "PHOTO_QUERY";
    private final String NODE_SESSION_ID    = "SESSION-ID";
    private final String NODE_PHOTO_ID      = "PHOTO-ID";
    private final String NODE_WIDTH         = "WIDTH";
    private final String NODE_HEIGHT        = "HEIGHT";
    
    /**
     * Not final, unlike the sibling classes, because setPacketNum can change it after
     * construction.
     */
    private short PACKET_NUM  = DefinePacket.PKT_PHOTO_QUERY;
    
    private String width    = "";
    private String height   = "";
    private String session_id = "";
    private String photoId  = "";
    
    private byte[] sendBuffer;
    
    public CmPhotoQuery(){}
    
    /**
     * Changes both the number written into header bytes 4–5 by later getSendByte calls and the
     * value getPacketNum returns; frames already built keep the old number.
     */
    public void setPacketNum(short packetNum) {
        PACKET_NUM = packetNum;
    }

    /**
     * Taken as text; no numeric range is checked here.
     */
    public void setWidth(String width){
        this.width = width;
    }
    
    public void setHeight(String height){
        this.height = height;
    }
    
    public void setSession_id(String session_id){
        this.session_id = session_id;
    }
    
    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    /**
     * Writes SESSION-ID, PHOTO-ID, WIDTH and HEIGHT in that order under PHOTO_QUERY, building a
     * new document on each call, and returns null if any step throws.
     */
    public String builder(){
        String result = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();

            Document document = builder.newDocument();

            Element root = document.createElement(MAIN_PHOTO_QUERY);
            document.appendChild(root);

            Node session_id = document.createElement(NODE_SESSION_ID);
            session_id.appendChild(document.createTextNode(this.session_id));
            root.appendChild(session_id);

            Node photoId = document.createElement(NODE_PHOTO_ID);
            photoId.appendChild(document.createTextNode(this.photoId));
            root.appendChild(photoId);

            Node width = document.createElement(NODE_WIDTH);
            width.appendChild(document.createTextNode(this.width));
            root.appendChild(width);

            Node height = document.createElement(NODE_HEIGHT);
            height.appendChild(document.createTextNode(this.height));
            root.appendChild(height);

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
            // A null from builder throws at this point and leads to the catch, which returns null.
            byte[] tempBody = builder().getBytes("UTF-8");

            // For a 120-byte body the length field holds PACKET_HEADER_SIZE + 120, header
            // included.
            int totalLength = DefinePacket.PACKET_HEADER_SIZE + tempBody.length;

            sendBuffer = new byte[totalLength];

            byte[] len = DataUtil.intToByte(totalLength);
            // Reads PACKET_NUM at framing time, so the latest setPacketNum value is the one
            // encoded.
            byte[] pid = DataUtil.shortToByteArray(PACKET_NUM);

            // The length goes at offsets 0–3 and the packet number at 4–5; byte 6 is zeroed next.
            System.arraycopy(len, 0, sendBuffer, 0, 4);
            System.arraycopy(pid, 0, sendBuffer, 4, 2);

            sendBuffer[6] = (byte) (0x00);

            System.arraycopy(tempBody, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, tempBody.length);
            
            if(StaticData.isDebug){
                Log.i("SEND_PACKET", "Packet Num :: "+PACKET_NUM+" Len :: "+totalLength);
                // Calls builder again only to log the XML text.
                Log.i("SEND_PACKET", builder());
            }
        } catch (Exception e) {
            // Logs under this class's TAG and returns null.
            Log.e(TAG, e.toString());
            // Clearing the field here also drops any frame left from a previous successful call.
            sendBuffer = null;
        }

        return sendBuffer;
    }

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}
}
