/*
 * Turns a DOM tree into one XML string by walking it recursively and appending each node's markup
 * to the xmlString field. documentWriter resets the field and starts from the document node, which
 * writes the XML declaration before its children. Elements write their attributes, then their
 * children, then the closing tag. Text and attribute values pass through escape, while CDATA,
 * comment and processing instruction contents are written unchanged.
 */
package com.mirevio.android.ptt.util;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 1. DOM을 String으로 전환하는 과정
 * 생성자 : XMLSerializer();
 * 전환요청 : String documentWriter(Document source);
 * 
 */
public class XMLSerializer {
	
	private String xmlString;
	
	public XMLSerializer() {
		this.xmlString = "";
	}
	
	/**
	 * xmlDocument to String
	 * @param sourceDoc
	 * @return
	 */
	public String documentWriter(Document sourceDoc) {
		xmlString = "";
		try {
			int depth = 0;
			
			serializeNode(sourceDoc, "", depth);
			
		} catch(IOException e) {
			// The string built before the exception is still returned.
			e.printStackTrace();
		}
		
		// Each call starts afresh, so the result holds only this document.
		return xmlString;
	}

	// XML 특수문자 이스케이프
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first so the entities added after them are not escaped again:
		// "<" becomes "&lt;", not "&amp;lt;". Single quotes are kept, since attribute values are
		// written in double quotes.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void serializeNode(Node node, String indent, int depth) throws IOException {
		// With tab empty, every indent stays "", so the output has no line breaks or indentation.
		String tab = "";
		String openTag;
		// Node types without a case, such as entity or notation nodes, add nothing.
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
			
			NodeList nodes = node.getChildNodes();
			if (nodes != null) {
				for (int i = 0; i < nodes.getLength(); i++) {
					depth++;
					serializeNode(nodes.item(i), "", depth);
				}
			}
			
			break;
		
		case Node.DOCUMENT_TYPE_NODE:
			DocumentType doctype = (DocumentType) node;
			xmlString += "<!DOCTYPE " + doctype.getName();
			
			// With a public id this writes <!DOCTYPE name PUBLIC "pid" "sid">, otherwise <!DOCTYPE
			// name SYSTEM "sid">.
			if (doctype.getPublicId() != null) {
				xmlString += " PUBLIC \"" + doctype.getPublicId() + "\" ";
			} else {
				xmlString += " SYSTEM ";
			}
			
			xmlString += "\"" + doctype.getSystemId() + "\">";
			
			depth++;
			break;
		
		case Node.ELEMENT_NODE:
			String elementNodeName = node.getNodeName();
			xmlString += indent + "<" + elementNodeName;
			
			// Attribute의 처리 부분
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				xmlString += " " + attribute.getNodeName() + "=\"" + escape(attribute.getNodeValue()) + "\"";
			}	
			xmlString += ">";
			
			// Element 하위 Child Nodes의 처리 부분
			NodeList children = node.getChildNodes();
			if (children != null) {
				int numberOfChildren = children.getLength();
				
				for (int i = 0; i < numberOfChildren; i++) {
					String tabs = indent + tab;
					depth = depth + 1;
					serializeNode(children.item(i), tabs, depth);
				}
			
				// The first check keeps an element with no children from looking up item(-1).
				if (children.item(0) != null
						&& children.item(numberOfChildren - 1).getNodeType() == Node.ELEMENT_NODE) {
					xmlString += indent;
				}
			}
			
			xmlString += "</" + elementNodeName + ">";
			
			break;
		
		case Node.TEXT_NODE:
			
			xmlString += escape(node.getNodeValue());
			
			depth = depth + 1;
			break;
		
		case Node.CDATA_SECTION_NODE:
			xmlString += "<![CDATA[" + node.getNodeValue() + "]]>";
			
			depth = depth + 1;
			break;
		
		case Node.ENTITY_REFERENCE_NODE:
			xmlString += "&" + node.getNodeName() + ";";
			
			depth = depth + 1;
			break;
		
		case Node.COMMENT_NODE:
			openTag = "<!-- ";
			xmlString += indent + openTag + node.getNodeValue() + " -->";
			
			depth = depth + 1;
			break;
		
		case Node.PROCESSING_INSTRUCTION_NODE:
			
			xmlString += "<?" + node.getNodeName() + " " + node.getNodeValue() + "?>";
			
			depth = depth + 1;
			break;
		}
		
	}
}
