/*
 * Parses a general XML reply in the constructor into a session id, a return code, RET text, phone,
 * SEQ, channel number and an RTP sequence number. startElement sets currentTag, and characters
 * routes each trimmed, non-blank chunk by it. The two int fields are set with Integer.parseInt and
 * default to 0; the five string fields collect chunks by concatenation and default to "". Any
 * exception, including a bad number, stops the parse silently and leaves later fields at their
 * defaults.
 */
package com.mirevio.android.ptt.net.sax.helper;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MainHandler extends DefaultHandler {

    private final String NODE_SESSION_ID = "SESSION-ID";
    private final String NODE_RET_CODE = "RET-CODE";
    private final String NODE_RET = "RET";
    private final String NODE_PHONE = "PHONE";
    private final String NODE_SEQ = "SEQ";
    private final String NODE_CH_NUM = "CH-NUM";
    private final String NODE_RTP_SEQ = "RTP-SEQ";

    private int retCode;
    private String chNum = "";
    private String phone = "";
    private String session_id = "";
    private String ret = "";
    /**
     * Not cleared on end tags, so non-blank text after a closed child is credited to that child's
     * field.
     */
    private String currentTag = "";
    private String seq = "";
    private int rtpSeq = 0;

    public MainHandler(String data) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities in received data
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            xr.setContentHandler(this);
            xr.parse(new InputSource(new StringReader(data)));
        } catch (Exception e) {
        }
    }

    public int getRtpSeq() {
        return rtpSeq;
    }

    public String getChNum() {
        return chNum;
    }

    public String getSeq() {
        return seq;
    }

    public String getPhone() {
        return phone;
    }

    public String getSession_id() {
        return session_id;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRet() {
        return ret;
    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        currentTag = localName;
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

    }

    @Override
    public void characters(char ch[], int start, int length) {

        String src = new String(ch, start, length).trim();

        if (src == null || src.length() <= 0) {
            return;
        }

        if (currentTag.equals(NODE_SESSION_ID)) {
            session_id += src;
        } else if (currentTag.equals(NODE_RET_CODE)) {
            // Parses each trimmed chunk whole, so " -3 " gives -3. Text outside int range, such as
            // "3000000000", throws and halts the parse.
            retCode = Integer.parseInt(src);
        } else if (currentTag.equals(NODE_RET)) {
            ret += src;
        } else if (currentTag.equals(NODE_PHONE)) {
            phone += src;
        } else if (currentTag.equals(NODE_SEQ)) {
            // SEQ stays a string and is concatenated. RTP-SEQ is matched as a separate exact name
            // and parsed to an int.
            seq += src;
        } else if (currentTag.equals(NODE_CH_NUM)) {
            chNum += src;
        } else if (currentTag.equals(NODE_RTP_SEQ)) {
            // Replaces rather than adds, so a second RTP-SEQ element overwrites the first.
            rtpSeq = Integer.parseInt(src);
        }

    }

}
