/*
 * Converts incoming XMPP messages into MyChatMessageEntity objects and delivers them inside the
 * app by broadcast. Live messages go out under ACTION_MESSAGE and are also appended to an unread
 * list in shared preferences when the chat screen is not showing. History messages go out under
 * ACTION_HISTORY and are never stored. message2Entity does the mapping and reads the extensions in
 * a fixed order, so a later one overrides the saidBy value set by an earlier one.
 */
package com.lorlemex.gxexapp.ui.Xmpp;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;

/**
 * 聊天消息管理：把XMPP消息转换为MyChatMessageEntity，广播给聊天界面，并保存未读消息。
 * 咨询方(机器人、公证员)的消息可带urn:xmpp:unsee命名空间的元素：
 * <contact mobile="" name=""/> 发送人电话、姓名；
 * <img url="" url-encoded="true"/> 图片；
 * <menu><item text="" action=""/>...</menu> 菜单按钮，action为uri(如gxapp://talk?to=&command=)；
 * <transfer to="" name=""/> 会话转给to(JID)，正文显示为状态行；
 * <greeting/> 问候语(回复buildGreetingPresence)。
 * 类型为error的消息是发送失败的退回，id与原消息相同。
 */
public class XmppMessageManager {

    private static final String ACTION_MESSAGE = "com.unsee.gxexapp.receiver.message";
    private static final String ACTION_HISTORY = "com.unsee.gxexapp.chat.history.receiver.message";
    private static final String NAME_SPACE = XMPPExtensionElement.NAME_SPACE;
    private static final String KEY_UNREAD = "unreadMessage";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static XmppMessageManager instance = new XmppMessageManager();

    public static XmppMessageManager getInstance() {
        return instance;
    }

    private XmppMessageManager() {
    }

    /**
     * 收到的消息：广播给聊天界面，不在聊天界面时存为未读
     */
    public void chatMessage2Entity(Message message) {
        MyChatMessageEntity entity = message2Entity(message, true);
        broadcast(ACTION_MESSAGE, entity);
        // Error bounces are still broadcast but are never saved as unread.
        if (!BaseApplication.isInChatPager && !entity.IsSendFailed) {
            addOfflineMessage(entity);
        }
    }

    /**
     * 历史消息：广播给聊天界面，图片url由接收方解码
     */
    public void chatHistory2Entity(Message message) {
        broadcast(ACTION_HISTORY, message2Entity(message, false));
    }

    /**
     * 未读消息，每次从"unreadMessage"重新读取，读取不清除
     */
    public ArrayList<MyChatMessageEntity> getAllOfflineMessage2Entities() {
        // A missing key and JSON that parses to null both yield an empty list, so callers never
        // receive null.
        String json = SharePreferencesUtils.getString(BaseApplication.getContext(), KEY_UNREAD, null);
        ArrayList<MyChatMessageEntity> list = json == null ? null
                : new Gson().<ArrayList<MyChatMessageEntity>>fromJson(json, new TypeToken<ArrayList<MyChatMessageEntity>>() {
        }.getType());
        return list == null ? new ArrayList<MyChatMessageEntity>() : list;
    }

    /**
     * Synchronized because it reads the list, appends and rewrites it; two unsynchronized calls
     * could both read the old list and one append would be lost.
     */
    private synchronized void addOfflineMessage(MyChatMessageEntity entity) {
        ArrayList<MyChatMessageEntity> list = getAllOfflineMessage2Entities();
        list.add(entity);
        SharePreferencesUtils.putString(BaseApplication.getContext(), KEY_UNREAD, new Gson().toJson(list));
    }

    private void broadcast(String action, MyChatMessageEntity entity) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(BaseApplication.getContext().getPackageName());
        intent.putExtra("myChatMessageEntities", entity);
        BaseApplication.getContext().sendBroadcast(intent);
    }

    /**
     * 消息转实体：自己发的为右侧(1文字、8图片)，对方发的为左侧(0文字、7图片)，9菜单，10状态
     */
    private MyChatMessageEntity message2Entity(Message message, boolean decodeUrl) {
        MyChatMessageEntity entity = new MyChatMessageEntity();
        entity.id = message.getStanzaId();
        entity.message = message.getBody();
        // The bare JID drops any resource part, which matters for the comparison with the user's
        // own JID below.
        entity.fromName = message.getFrom().asBareJid().toString();
        // Error messages return early with only id, body, sender and the failure flag set; no
        // extensions are read.
        if (message.getType() == Message.Type.error) {
            entity.IsSendFailed = true;
            return entity;
        }
        boolean mine = entity.fromName.equals(SessionManager.getInstance().getXmppConfig().Jid());
        entity.saidBy = mine ? 1 : 0;
        entity.greeting = message.hasExtension(XMPPMessageHelper.GREETING, NAME_SPACE);
        StandardExtensionElement contact = message.getExtension("contact", NAME_SPACE);
        if (contact != null) {
            entity.contactName = contact.getAttributeValue("name");
            entity.mobile = contact.getAttributeValue("mobile");
        }
        StandardExtensionElement img = message.getExtension("img", NAME_SPACE);
        if (img != null) {
            entity.saidBy = mine ? 8 : 7;
            entity.imageUrl = img.getAttributeValue("url");
            // Only live messages are decoded, since history passes decodeUrl false; if decoding
            // throws, the raw URL is kept.
            if (decodeUrl && "true".equals(img.getAttributeValue("url-encoded"))) {
                try {
                    entity.imageUrl = URLDecoder.decode(entity.imageUrl, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Checks run in the order img, menu, transfer, and each one overwrites saidBy: a message
        // with both img and menu ends up as 9, and transfer overrides both with 10.
        StandardExtensionElement menu = message.getExtension("menu", NAME_SPACE);
        if (menu != null) {
            entity.saidBy = 9;
            // Every child element of menu becomes one action, built from its text and action
            // attributes.
            for (StandardExtensionElement item : menu.getElements()) {
                entity.addAction(new MyChatMessageEntity.ChatMessageMenuAction(item.getAttributeValue("text"), item.getAttributeValue("action")));
            }
        }
        StandardExtensionElement transfer = message.getExtension("transfer", NAME_SPACE);
        if (transfer != null) {
            entity.saidBy = 10;
            // The body is copied into name for the status line, and the message field keeps it
            // too.
            entity.name = entity.message;
            entity.IsTransfer = true;
            entity.transferTo = transfer.getAttributeValue("to");
            entity.transferName = transfer.getAttributeValue("name");
        }
        return entity;
    }
}
