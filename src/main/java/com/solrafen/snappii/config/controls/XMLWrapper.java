package com.solrafen.snappii.config.controls;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import timber.log.Timber;

/**
 * Reads the server's XML answers: for every element an XPath selects, the texts of its child
 * elements named by the map's values, under the map's keys.
 */
public abstract class XMLWrapper {

    public static ArrayList parseXml(String xml, String xpath, Map keysToTags) {
        return parseXml(xml, xpath, keysToTags, null, null);
    }

    /**
     * As parseXml(xml, xpath, keysToTags); also puts the number at totalXpath (the list's total)
     * into total[0].
     */
    public static ArrayList parseXml(String xml, String xpath, Map keysToTags, String totalXpath, int[] total) {
        ArrayList result = new ArrayList();
        if (xml == null) {
            return result;
        }
        try {
            XPath path = XPathFactory.newInstance().newXPath();
            if (totalXpath != null && total != null && total.length > 0) {
                String totalText = path.evaluate(totalXpath, new InputSource(new StringReader(xml))).trim();
                total[0] = totalText.isEmpty() ? 0 : Integer.parseInt(totalText);
            }
            NodeList nodes = (NodeList) path.evaluate(xpath, new InputSource(new StringReader(xml)), XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                HashMap item = new HashMap();
                for (Object entryObject : keysToTags.entrySet()) {
                    Map.Entry entry = (Map.Entry) entryObject;
                    item.put(entry.getKey(), childText(node, (String) entry.getValue()));
                }
                result.add(item);
            }
        } catch (Exception e) {
            Timber.e(e, "Cannot parse XML");
        }
        return result;
    }

    /**
     * The text of the first child element with this tag, "" when there is none.
     */
    static String childText(Node node, String tag) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && tag.equals(child.getNodeName())) {
                return child.getTextContent().trim();
            }
        }
        return "";
    }
}
