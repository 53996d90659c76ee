/*
 * Chat login settings; Jid joins account and domain with @, so account user and domain chat give
 * user@chat.
 */
package com.lorlemex.gxexapp.entity;

public class XmppConfig {
    public String account;
    public String domain;
    public String password;
    public String host;
    public String port;
    public String robot;
    public String robotName;
    public String JSTCommand;

    public String Jid(){
        return account + "@" + domain;
    }
}
