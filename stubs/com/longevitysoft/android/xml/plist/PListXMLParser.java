/*
 * Replacement for the longevitysoft plist parser, which no registry serves. The XML is parsed by
 * dd-plist; its objects are wrapped as Dict, Array and plain values for the handler.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PListXMLParser {

    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void parse(String xml) {
        try {
            NSObject root = PropertyListParser.parse(xml.getBytes(StandardCharsets.UTF_8));
            handler.setPlist(new PList(wrap(root)));
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable plist", e);
        }
    }

    private static Object wrap(NSObject object) {
        if (object instanceof NSDictionary) {
            Dict dict = new Dict();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                dict.put(entry.getKey(), wrap(entry.getValue()));
            }
            return dict;
        }
        if (object instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) object).getArray()) {
                array.add(wrap(item));
            }
            return array;
        }
        if (object instanceof NSNumber && ((NSNumber) object).isInteger()) {
            return ((NSNumber) object).intValue();
        }
        return object.toJavaObject();
    }
}
