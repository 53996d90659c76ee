/*
 * Serializes a flat list of key/value pairs into one self-closing XML element whose tag name is
 * the namespace string, escaping each value through escapeAttribute. getNamespace returns that
 * same string and getElementName returns null.
 */
package com.lorlemex.gxexapp.ui.Xmpp;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.ExtensionElement;

public class BabyExtensionElement implements ExtensionElement {

    private String nameSpace;
    private ArrayList<Element> mList;
    public BabyExtensionElement(String nameSpace,ArrayList<Element> mList) {
        this.nameSpace = nameSpace;
        this.mList = mList;
    }

    @Override
    public String getNamespace() {
        return nameSpace;
    }

    @Override
    public CharSequence toXML() {
        StringBuilder stringBuilder = new StringBuilder();
        // The namespace doubles as the tag name, so with namespace ns and an empty list the output
        // is "<ns />".
        stringBuilder.append("<"+nameSpace+" ");
        for (int i = 0; i < mList.size(); i++) {
            stringBuilder.append(mList.get(i).key+"=");
            // Only the last attribute omits the trailing space, so pairs a=1 and b=2 give <ns
            // a="1" b="2"/>.
            if (i != mList.size()-1){
                stringBuilder.append("\""+escapeAttribute(mList.get(i).value)+"\" ");
            }else{
                stringBuilder.append("\""+escapeAttribute(mList.get(i).value)+"\"");
            }
        }
        stringBuilder.append("/>");
        return stringBuilder.toString();
    }

    /**
     * Replaces the five XML predefined entities in one pass, so an existing "&amp;" becomes
     * "&amp;amp;". Example: a"b&c becomes a&quot;b&amp;c.
     */
    private static String escapeAttribute(String value) {
        // A null value returns null, which the string concatenation in toXML writes as the text
        // null.
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public String getElementName() {
        // The element name is null; the tag that toXML writes is the namespace instead.
        return null;
    }
}
