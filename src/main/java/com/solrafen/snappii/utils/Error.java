package com.solrafen.snappii.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import timber.log.Timber;

/**
 * An error that the server answers in XML: {@code <error><code>N</code><message>text</message></error>}
 * (or the text of the error element itself); its message is what the user is shown.
 */
public class Error {

    private String error;

    public static Error GetErrorFromXML(String xml) {
        Error result = new Error();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            Element root = doc.getDocumentElement();
            result.error = childText(root, "message");
            if (result.error == null) {
                result.error = root.getTextContent().trim();
            }
        } catch (Exception e) {
            Timber.e(e, "Error xml");
            result.error = xml;
        }
        return result;
    }

    private static String childText(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    public String getError() {
        return error;
    }
}
