package com.privodex.lib.others.util;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for reading parsed XML.
 */
public class JBParseUtil {

    /**
     * The element's attributes as a map of name to value.
     */
    public static Map<String, String> getAttributeMap(Element element) {
        Map<String, String> map = new HashMap<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            map.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        return map;
    }
}
