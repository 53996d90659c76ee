/*
 * Holds one chat row's data for XmppChatAdapter. The saidBy code picks the row layout, and the
 * other fields supply text, names, image source, upload progress, send status and menu actions.
 */
package com.lorlemex.gxexapp.ui.Xmpp;

import com.lorlemex.gxexapp.ui.ImagePicker.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyChatMessageEntity implements Serializable {

    private ArrayList<ChatMessageMenuAction> mActionList = new ArrayList<ChatMessageMenuAction>();
    public String name;
    public String message;
    public String fromName;
    /**
     * Row kind read by XmppChatAdapter.getItemViewType: 0 and 1 are text, 7 and 8 are image, 9 is
     * menu and 10 is status.
     */
    public int saidBy;
    public String id;
    public String text;
    public String imageUrl;
    public boolean delay;
    public boolean sendStatus;
    public ImageItem mImageItem;
    /**
     * A fraction that the adapter shows as a percentage, so 0.5 displays as 50.00%.
     */
    public float upLoadState;
    public String contactName;
    public boolean greeting = false;
    public String mobile;
    public ArrayList<String> textList = new ArrayList<>();
    public boolean ImageUploadSuccess;
    public boolean IsSendFailed;

    public String transferTo;

    public boolean IsTransfer;// 是否转给其他人
    public String transferName;

    public void addAction(ChatMessageMenuAction action) {
        mActionList.add(action);
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes show up in the entity.
     */
    public List<ChatMessageMenuAction> getActions() {
        return mActionList;
    }

    public static class ChatMessageMenuAction implements Serializable{
        private String mText;
        private String mAction;

        public ChatMessageMenuAction(final String text, final String action) {
            mText = text;
            mAction = action;
        }

        public String getText() {
            return mText;
        }

        public String getAction() {
            return mAction;
        }
    }
}
