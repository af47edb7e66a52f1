/*
 * Parses a notice-list XML reply in the constructor into a session id, a server version string and
 * a list of NoticeInfo entries. startElement creates a fresh NoticeInfo at each INFO_LIST start
 * tag, characters fills that current entry from SEQ, DATE, TITLE, DESC and EM text, and endElement
 * appends it to noticeList at the matching end tag. The largest SEQ seen is tracked alongside the
 * list. Exceptions are swallowed, so the list holds only entries whose end tag was reached before
 * any failure.
 */
package com.mirevio.android.ptt.net.sax.helper;

import com.mirevio.android.ptt.data.NoticeInfo;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PacketInfoHandler extends DefaultHandler {

    private final String TAG = "PacketInfoHandler";
    
    private final String NODE_SESSION_ID = "SESSION-ID";
    private final String NODE_S_VER = "S-VER";
    private final String NODE_INFO_LIST = "INFO_LIST";
    private final String NODE_SEQ = "SEQ";
    private final String NODE_DATE = "DATE";
    private final String NODE_TITLE = "TITLE";
    private final String NODE_DESC = "DESC";
    private final String NODE_EM = "EM";
    
    private int maxNoticeNum = 0;
    /**
     * Null until the first start tag and kept after end tags.
     */
    private String currentTag;
    private String session_id = "";
    private String sVer = "";

    /**
     * Entry currently being filled. It is null before the first INFO_LIST, so SEQ, DATE, TITLE,
     * DESC or EM text appearing earlier throws NullPointerException and ends the parse.
     */
    private NoticeInfo noticeInfo;
    /**
     * Returned directly by getNoticeList, so callers work on this same list object.
     */
    private ArrayList<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
    
    StringBuilder strBuilder = new StringBuilder();

    public PacketInfoHandler(String data) {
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

    public String getSVer() {
        return sVer;
    }
    
    public String getSession_id() {
        return session_id;
    }
    
    public int getMaxNoticeNum() {
        return maxNoticeNum;
    }
    
    public ArrayList<NoticeInfo> getNoticeList() {
        return noticeList;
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
        
        // A new object for each INFO_LIST start keeps the list entries distinct instead of reusing
        // one instance.
        if(currentTag.equals(NODE_INFO_LIST))
        	noticeInfo = new NoticeInfo();
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {	
        // Adding at the end tag means an entry is listed only once its INFO_LIST closes, and list
        // order follows document order.
        if(localName.equals(NODE_INFO_LIST))
        	noticeList.add(noticeInfo);
    }

    @Override
    public void characters(char ch[], int start, int length) {

        String src = new String(ch, start, length).trim();

        if (src == null || src.length() <= 0) {
            return;
        }

        if (currentTag.equals(NODE_SESSION_ID)) {
            session_id += src;
        } else if (currentTag.equals(NODE_S_VER)) {
            sVer += src;
        } else if (currentTag.equals(NODE_SEQ)) {
        	// Example: SEQ values 3, 7 and 5 across three entries leave maxNoticeNum at 7; with no
        	// SEQ it stays 0.
        	int noticeNum = Integer.parseInt(src);
        	
        	if (maxNoticeNum < noticeNum)
             maxNoticeNum = noticeNum;

        	// Each chunk is parsed and set separately, so the last chunk's number is the one the
        	// entry keeps.
        	noticeInfo.setSeq(noticeNum);
        } else if (currentTag.equals(NODE_DATE)) {
            // A value split into several chunks is joined piece by piece.
            noticeInfo.setDate(src);
        } else if (currentTag.equals(NODE_TITLE)) {
            // Appends the trimmed chunk to the current title, so pieces of one TITLE are
            // concatenated in arrival order.
            noticeInfo.setTitle(noticeInfo.getTitle() + src);
        } else if (currentTag.equals(NODE_DESC)) {
        	noticeInfo.setDesc(noticeInfo.getDesc() + src);
        } else if (currentTag.equals(NODE_EM)) {
        	noticeInfo.setEm(noticeInfo.getEm() + src);
        } 
    }
}
