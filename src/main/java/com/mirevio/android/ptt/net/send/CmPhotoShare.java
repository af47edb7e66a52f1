/*
 * Builds a PHOTO_SHARE request carrying a session id and photo data as XML, and frames it into a
 * length-prefixed binary packet. The photo string is written as a CDATA section, while the session
 * id is written as an ordinary text node. getSendByte serializes through builder, adds the header,
 * and returns null on failure.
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
 * 사진 전송
 */
public class CmPhotoShare extends Packet {
    private final String TAG                = "CmPhotoShare";
    private final String MAIN_PHOTO_SHARE   = "PHOTO_SHARE";
    private final String NODE_SESSION_ID    = "SESSION-ID";
    private final String NODE_PHOTO         = "PHOTO";
    
    private final short PACKET_NUM  = DefinePacket.PKT_PHOTO_SHARE;
    
    /**
     * The photo is held as one string, so the whole payload sits in memory and in the body at
     * once.
     */
    private String photo = "";
    private String sessionId  = "";
    
    private byte[] sendBuffer;
    
    public CmPhotoShare(){}
    
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSessionId(String sessionId){
        this.sessionId = sessionId;
    }
    
    /**
     * The root is PHOTO_SHARE, with SESSION-ID followed by PHOTO; a fresh document is built on
     * each call, and null is returned after a logged warning if anything throws.
     */
    public String builder(){
        String result = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();

            Document document = builder.newDocument();

            Element root = document.createElement(MAIN_PHOTO_SHARE);
            document.appendChild(root);

            Node sessionId = document.createElement(NODE_SESSION_ID);
            sessionId.appendChild(document.createTextNode(this.sessionId));
            root.appendChild(sessionId);

            Node photo = document.createElement(NODE_PHOTO);
            // A CDATA section is used instead of a text node, so the photo text is placed in the
            // document as a CDATA block.
            photo.appendChild(document.createCDATASection(this.photo));
            root.appendChild(photo);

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
            // The body size follows the photo string; an encoded image in text form can make this
            // by far the largest frame, and its byte count is what goes into the length field.
            byte[] tempBody = builder().getBytes("UTF-8");

            // The length counts header plus body, for example PACKET_HEADER_SIZE + 50000 for a
            // 50000-byte body.
            int totalLength = DefinePacket.PACKET_HEADER_SIZE + tempBody.length;

            sendBuffer = new byte[totalLength];

            byte[] len = DataUtil.intToByte(totalLength);
            byte[] pid = DataUtil.shortToByteArray(PACKET_NUM);

            // The header layout is the same as the other packets: length at 0–3, packet number at
            // 4–5, and byte 6 zeroed.
            System.arraycopy(len, 0, sendBuffer, 0, 4);
            System.arraycopy(pid, 0, sendBuffer, 4, 2);

            sendBuffer[6] = (byte) (0x00);

            System.arraycopy(tempBody, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, tempBody.length);
            
            if(StaticData.isDebug){
                Log.i("SEND_PACKET", "Packet Num :: "+PACKET_NUM+" Len :: "+totalLength);
                // Serializes the full document again for the log, including the entire photo data.
                Log.i("SEND_PACKET", builder());
            }
        } catch (Exception e) {
            // On failure null is returned.
            Log.e(TAG, e.toString());
            // Clearing the field here also discards any frame kept from an earlier call.
            sendBuffer = null;
        }

        return sendBuffer;
    }

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}
}
