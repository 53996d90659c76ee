/*
 * Parses an action URI string once; its host serves as the action name.
 */
package com.lorlemex.gxexapp.ui.Xmpp;

import android.net.Uri;

public class XMPPMenuAction {
    private final Uri uri;

    public XMPPMenuAction(final String uri) {
        this.uri = Uri.parse(uri);
    }

    public String getActionName() {
        return uri.getHost();
    }

    public Uri getAction() {
        return uri;
    }
}
