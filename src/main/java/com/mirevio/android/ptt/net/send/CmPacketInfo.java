/*
 * Builds a PACKET_INFO request carrying a session id, a C-VER value and a sequence value as XML,
 * and frames it for sending. All three values are plain strings set through the setters, so any
 * formatting, such as the number layout of seq, is the caller's job. getSendByte calls builder,
 * measures the UTF-8 body, and writes a header of total length, packet number and a zero byte
 * ahead of it. With StaticData.isDebug on, both the header values and the rebuilt XML are logged.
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

public class CmPacketInfo extends Packet {
    private final String TAG = "CmPacketInfo";
    private final String MAIN_PACKET_INFO = "PACKET_INFO";
    private final String NODE_SESSION_ID = "SESSION-ID";
    private final String NODE_C_VER = "C-VER";
    private final String NODE_SEQ = "SEQ";
    
    private final short PACKET_NUM  = DefinePacket.PKT_PACKET_INFO;
    
    /**
     * Empty defaults keep every element present even when a setter was never called.
     */
    private String session_id = "";
    private String cVer=  "";
    private String seq = "";
    
    private byte[] sendBuffer;

    public void setSession_id(String session_id){
        this.session_id = session_id;
    }
    
    public void setCVer(String cVer){
        this.cVer = cVer;
    }
    
    /**
     * seq is taken as text exactly as given; no numeric check is made here.
     */
    public void setSeq(String seq){
        this.seq = seq;
    } 

    /**
     * The element order is SESSION-ID, C-VER, then SEQ under root PACKET_INFO; a fresh document is
     * made on each call, and null is returned if an exception occurs.
     */
    public String builder(){
        String result = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();

            Document document = builder.newDocument();

            Element root = document.createElement(MAIN_PACKET_INFO);
            document.appendChild(root);

            Node session_id = document.createElement(NODE_SESSION_ID);
            session_id.appendChild(document.createTextNode(this.session_id));
            root.appendChild(session_id);

            Node cVer = document.createElement(NODE_C_VER);
            cVer.appendChild(document.createTextNode(this.cVer));
            root.appendChild(cVer);

            Node seq = document.createElement(NODE_SEQ);
            seq.appendChild(document.createTextNode(this.seq));
            root.appendChild(seq);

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
            // Byte count, not character count, decides the frame size; a null body string throws
            // here and is handled by the catch.
            byte[] tempBody = builder().getBytes("UTF-8");

            // The length includes the header: an 80-byte body gives PACKET_HEADER_SIZE + 80.
            int totalLength = DefinePacket.PACKET_HEADER_SIZE + tempBody.length;

            sendBuffer = new byte[totalLength];

            byte[] len = DataUtil.intToByte(totalLength);
            byte[] pid = DataUtil.shortToByteArray(PACKET_NUM);

            // Fixed offsets: 4 length bytes at 0, 2 packet-number bytes at 4, and byte 6 set to
            // zero.
            System.arraycopy(len, 0, sendBuffer, 0, 4);
            System.arraycopy(pid, 0, sendBuffer, 4, 2);

            sendBuffer[6] = (byte) (0x00);

            // The body fills the remainder of the buffer exactly, since totalLength was derived
            // from its length.
            System.arraycopy(tempBody, 0, sendBuffer, DefinePacket.PACKET_HEADER_SIZE, tempBody.length);
            
            if(StaticData.isDebug){
                Log.i("SEND_PACKET", "Packet Num :: "+PACKET_NUM+" Len :: "+totalLength);
                // Serializes the document again for logging; the logged text is equivalent to the
                // body only as long as the fields do not change in between.
                Log.i("SEND_PACKET", builder());
            }
        } catch (Exception e) {
            // On failure this logs at error level and returns the current sendBuffer.
            Log.e(TAG, e.toString());
        }

        return sendBuffer;
    }

	@Override
	public short getPacketNum() {
		return PACKET_NUM;
	}
}
