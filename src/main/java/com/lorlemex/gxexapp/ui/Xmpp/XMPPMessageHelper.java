/*
 * Builds the outgoing presence stanza that asks the chat robot for a greeting.
 */
package com.lorlemex.gxexapp.ui.Xmpp;

import com.lorlemex.gxexapp.session.SessionManager;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.impl.JidCreate;

/**
 * 发给咨询方的报文
 */
public class XMPPMessageHelper {

    // 问候：请求与回复都带 <greeting xmlns="urn:xmpp:unsee"/>
    public static final String GREETING = "greeting";

    /**
     * 发给机器人的定向出席(presence)，请它发来问候语
     */
    public static Stanza buildGreetingPresence() {
        // The robot's JID comes from the session's XMPP config; fromOrThrowUnchecked throws an
        // unchecked exception if it is not a valid JID.
        Presence presence = new Presence(JidCreate.fromOrThrowUnchecked(SessionManager.getInstance().getXmppConfig().robot), Presence.Type.available);
        presence.addExtension(new XMPPExtensionElement(GREETING, null));
        return presence;
    }
}
