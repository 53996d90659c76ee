/*
 * One stored chat message with sender and receiver ids and resources, the message stanza, the sent
 * date and a conversation id.
 */
package com.lorlemex.gxexapp.entity;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatHistory {

    public int ROW_NUMBER;
    public String fromJID;
    public String fromJIDResource;
    public String toJID;
    public String toJIDResource;
    public String messageID;
    public String stanza;
    public String sentDate;
    public String conversationID;
    public int row_number;
    private Date time;

    /**
     * Parses sentDate with the pattern yyyy-MM-dd HH:mm:ss each time it is called and returns the
     * parsed Date. If sentDate is empty or does not parse, it returns the value given to setTime,
     * which may be null.
     */
    public Date getTime() {
        if (!TextUtils.isEmpty(sentDate)) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
