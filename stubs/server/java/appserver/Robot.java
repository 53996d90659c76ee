/*
 * Stand-in for the notary office's chat service, which can't be had here: the consultant at the
 * other end of the app's chat ("robot" in xmppConfig) and the notaries it hands a chat over to.
 * On the XMPP server that the seed's "xmpp" names (Debian's prosody, config in stubs/prosody/) it
 * makes the accounts by in-band registration (each app user's from the user's xmppAccount and
 * xmppPassword; the robot's and each notary's, notary<id>, with the password xmpp-<account>), logs
 * in as the robot and as each notary, and answers as the app's XmppMessageManager reads it: a
 * greeting presence gets the greeting and a menu, "人工" sent to the robot gets a transfer to the
 * first notary, and any other message a reply that quotes it (an image: that it came). Its messages carry <contact name=""/>, the transfer the notary's. Every message it is sent
 * or sends is kept in the store's chatHistory (with its stanza), which userChatHistory lists.
 */
package appserver;

import static appserver.Pages.enc;
import static appserver.Service.params;
import static appserver.Store.str;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Localpart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Robot {

    static final String NS = "urn:xmpp:unsee";
    static volatile Robot running;

    private final Service service;
    private final JsonObject xmpp;
    private final List<JsonObject> notaries = new ArrayList<>();
    private final List<XMPPTCPConnection> connections = new CopyOnWriteArrayList<>();
    private long lastSent;

    private Robot(Service service) {
        this.service = service;
        this.xmpp = service.store.setting("xmpp");
        if (service.store.settings.has("notaries")) {
            service.store.settings.getAsJsonArray("notaries").forEach(n -> notaries.add(n.getAsJsonObject()));
        }
    }

    /** Makes the accounts and logs the robot and the notaries in. */
    static Robot start(Service service) throws Exception {
        Robot robot = new Robot(service);
        List<String> accounts = new ArrayList<>();
        synchronized (service) {
            for (JsonObject u : service.store.table("users")) {
                accounts.add(str(u, "xmppAccount"));
                accounts.add(str(u, "xmppPassword"));
            }
        }
        String robotAccount = str(robot.xmpp, "robot").split("@")[0];
        accounts.add(robotAccount);
        accounts.add("xmpp-" + robotAccount);
        for (JsonObject n : robot.notaries) {
            accounts.add("notary" + str(n, "id"));
            accounts.add("xmpp-notary" + str(n, "id"));
        }
        robot.createAccounts(accounts.toArray(new String[0]));
        robot.logIn(robotAccount, str(robot.xmpp, "robotName"), true);
        for (JsonObject n : robot.notaries) {
            robot.logIn("notary" + str(n, "id"), str(n, "name"), false);
        }
        running = robot;
        return robot;
    }

    void stop() {
        if (running == this) {
            running = null;
        }
        for (XMPPTCPConnection c : connections) {
            c.disconnect();
        }
    }

    /** The account of a user registered while the robot runs. */
    static void accountFor(JsonObject user) {
        Robot robot = running;
        if (robot != null) {
            try {
                robot.createAccounts(str(user, "xmppAccount"), str(user, "xmppPassword"));
            } catch (Exception e) {
                System.out.println("[Robot] no XMPP account for " + str(user, "loginName") + ": " + e);
            }
        }
    }

    /** Registers the accounts (name, password, ...); one that exists is kept. */
    private void createAccounts(String... namesAndPasswords) throws Exception {
        XMPPTCPConnection c = connection(null);
        c.connect();
        try {
            AccountManager manager = AccountManager.getInstance(c);
            manager.sensitiveOperationOverInsecureConnection(true);
            for (int i = 0; i < namesAndPasswords.length; i += 2) {
                try {
                    manager.createAccount(Localpart.from(namesAndPasswords[i]), namesAndPasswords[i + 1]);
                } catch (XMPPException.XMPPErrorException e) {
                    if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict) {
                        throw e;
                    }
                }
            }
        } finally {
            c.disconnect();
        }
    }

    private XMPPTCPConnection connection(String account) throws Exception {
        XMPPTCPConnectionConfiguration.Builder b = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(str(xmpp, "domain")).setHost(str(xmpp, "host"))
                .setPort(Integer.parseInt(str(xmpp, "port")))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        if (account != null) {
            b.setUsernameAndPassword(account, "xmpp-" + account);
        }
        return new XMPPTCPConnection(b.build());
    }

    private void logIn(String account, String name, boolean isRobot) throws Exception {
        XMPPTCPConnection c = connection(account);
        c.addAsyncStanzaListener(s -> answer(c, name, isRobot, s), s -> s instanceof Presence
                ? ((Presence) s).hasExtension("greeting", NS)
                : s instanceof Message && ((Message) s).getBody() != null && ((Message) s).getType() != Message.Type.error);
        c.connect().login();
        connections.add(c);
    }

    private void answer(XMPPTCPConnection c, String name, boolean isRobot, Stanza in) throws NotConnectedException, InterruptedException {
        Jid user = in.getFrom().asBareJid();
        if (in instanceof Presence) {
            send(c, name, user, "你好，欢迎光临掌上国信!", StandardExtensionElement.builder("greeting", NS).build());
            String talk = "gxapp://talk?to=" + c.getUser().asBareJid() + "&command=";
            send(c, name, user, "请选择您要咨询的事项", StandardExtensionElement.builder("menu", NS)
                    .addElement(item(str(xmpp, "JSTCommand"), talk + enc(str(xmpp, "JSTCommand"))))
                    .addElement(item("人工服务", talk + enc("人工")))
                    .addElement(item("在线预约", "gxapp://requestBooking?bookingType=" + enc("公证预约"))).build());
            return;
        }
        Message m = (Message) in;
        keep(m);
        if (isRobot && m.getBody().contains("人工") && !notaries.isEmpty()) {
            String notary = str(notaries.get(0), "name");
            send(c, notary, user, "已为您转接" + notary, StandardExtensionElement.builder("transfer", NS)
                    .addAttribute("to", connections.get(1).getUser().asBareJid().toString()).addAttribute("name", notary).build());
        } else if (m.hasExtension("img", NS)) {
            send(c, name, user, "图片已收到，我们会尽快查看。");
        } else {
            send(c, name, user, "您咨询的“" + m.getBody() + "”已收到，"
                    + (isRobot ? "如需人工服务请发送“人工”。" : "我来为您解答。"));
        }
    }

    private static StandardExtensionElement item(String text, String action) {
        return StandardExtensionElement.builder("item", NS).addAttribute("text", text).addAttribute("action", action).build();
    }

    private void send(XMPPTCPConnection c, String name, Jid to, String body, ExtensionElement... extensions)
            throws NotConnectedException, InterruptedException {
        Message m = new Message(to, Message.Type.chat);
        m.setFrom(c.getUser());
        m.setBody(body);
        m.addExtension(StandardExtensionElement.builder("contact", NS).addAttribute("name", name).build());
        for (ExtensionElement e : extensions) {
            m.addExtension(e);
        }
        keep(m);
        c.sendStanza(m);
    }

    /** A row of chatHistory for the app user on the other side of the message, sentDate in the order kept. */
    private void keep(Message m) {
        boolean mine = connections.stream().anyMatch(c -> c.getUser().asBareJid().equals(m.getFrom().asBareJid()));
        Jid other = mine ? m.getTo() : m.getFrom();
        synchronized (service) {
            JsonObject user = service.store.userBy("xmppAccount", String.valueOf(other.getLocalpartOrNull()));
            if (user != null) {
                lastSent = Math.max(System.currentTimeMillis(), lastSent + 1);
                service.store.table("chatHistory").add(params("id", service.store.newId(), "userId", str(user, "id"),
                        "fromJID", m.getFrom().asBareJid().toString(), "toJID", m.getTo().asBareJid().toString(),
                        "messageID", m.getStanzaId(), "stanza", m.toXML().toString(),
                        "sentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastSent))));
            }
        }
    }
}
