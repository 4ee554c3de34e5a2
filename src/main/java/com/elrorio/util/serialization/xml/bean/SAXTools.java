/*
 * Static helper that copies SAX attributes into a map keyed by each attribute's qualified name.
 * The expression creators read their attributes from this map.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.CollectionTools;

import java.util.Map;

import org.xml.sax.Attributes;

public class SAXTools {

    private SAXTools() {
        // do nothing
    }

    public static Map<String, String> attributes2Map(Attributes attrs) {
        int flag = ShortenedExpression.flag;
        Map<String, String> results = CollectionTools.newMap();
        for (int i = 0, length = attrs.getLength(); i < length; i++) {
            results.put(attrs.getQName(i), attrs.getValue(i));
            if (flag != 0) {
                break;
            }
        }
        return results;
    }
}
