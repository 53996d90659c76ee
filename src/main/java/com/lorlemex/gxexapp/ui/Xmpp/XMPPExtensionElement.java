/*
 * Builds an XML element with a caller-chosen name, the fixed urn:xmpp:unsee namespace, escaped
 * attributes and nested extension elements. toXML writes the start tag with xmlns and the
 * attributes, appends each child's own toXML output in the order the children were added, then
 * closes the tag. Only children added before toXML is called appear in its output.
 */
package com.lorlemex.gxexapp.ui.Xmpp;

import com.lorlemex.gxexapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;

public class XMPPExtensionElement implements ExtensionElement {
    private final String mElementName;
    // 命名空间
    public static final String NAME_SPACE = "urn:xmpp:unsee";

    /**
     * This is a HashMap, so attributes are written in its iteration order, not in the order they
     * were given.
     */
    private Map<String, String> mAttributes = new HashMap<String, String>();

    private List<ExtensionElement> mChildren = new ArrayList<ExtensionElement>();

    /**
     * Copies the entries, so later changes to the caller's map don't reach this element; a null
     * map leaves the element with no attributes.
     */
    public XMPPExtensionElement(final String elementName, final Map<String, String> attributes) {
        mElementName = elementName;
        if (attributes != null) {
            for (String key : attributes.keySet()) {
                mAttributes.put(key, attributes.get(key));
            }
        }
    }

    public void addChildElements(final ExtensionElement[] children) {
        mChildren.addAll(Arrays.asList(children));
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    @Override
    public String getElementName() {
        return mElementName;
    }

    private void childrenToXML(final StringBuilder xml) {
        ExtensionElement ext;
        if (!mChildren.isEmpty()) {
            for (int i = 0, n = mChildren.size(); i < n; i++) {
                ext = mChildren.get(i);
                xml.append(ext.toXML());
            }
        }
    }

    @Override
    public CharSequence toXML() {
        StringBuilder xml = new StringBuilder();
        // Example: name item, attribute k=a&b and no children give <item xmlns="urn:xmpp:unsee"
        // k="a&amp;b"></item>.
        xml.append("<").append(getElementName());
        if (!StringUtils.isNullOrEmpty(this.getNamespace())) {
            xml.append(" xmlns=\"").append(getNamespace()).append("\"");
        }
        for (String key : mAttributes.keySet()) {
            xml.append(" ").append(key).append("=\"").append(escapeAttribute(mAttributes.get(key))).append("\"");
        }
        xml.append(">");
        // Child XML is inserted unescaped, exactly as each child's toXML returns it.
        childrenToXML(xml);
        xml.append("</").append(getElementName()).append(">");
        return xml.toString();
    }

    /**
     * Works in a single pass, so the entities it emits are not escaped again. A null value returns
     * null, which StringBuilder.append writes as the text null.
     */
    private static String escapeAttribute(String value) {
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

}
