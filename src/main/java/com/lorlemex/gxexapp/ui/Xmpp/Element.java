package com.lorlemex.gxexapp.ui.Xmpp;

/**
 * One attribute for BabyExtensionElement: key is written as the attribute name and value as its
 * value.
 */
public class Element {

    public String key;
    public String value;
}
