/*
 * Chat message model given to ChatKit through IMessage, which reads its id, text, sender and
 * creation time. parse builds one from a JSON string plus an id the caller supplies separately,
 * and returns null on missing required fields or any parse failure. The moderator and deleted
 * flags default to false when absent. isPreviousMessageFromSameSender is never read from JSON and
 * stays false until a caller sets it.
 */
package com.selrino.selrino.models;

import android.util.Log;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.Date;

import org.json.JSONObject;

public class Message implements IMessage {

    boolean moderator = false;
    boolean deleted = false;
    boolean isPreviousMessageFromSameSender = false;
    Sender sender;
    String messageId;
    Date sentDate;
    String text;

    public Message(Sender sender, String messageId, Date sentDate, String text, boolean moderator, boolean deleted) {
        this.sender = sender;
        this.messageId = messageId;
        this.sentDate = sentDate;
        this.text = text;
        this.moderator = moderator;
        this.deleted = deleted;
    }

    @Override
    public String getId() {
        return messageId;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public IUser getUser() {
        return sender;
    }

    @Override
    public Date getCreatedAt() {
        return sentDate;
    }

    /**
     * messageId is not read from json, so the caller must pass it.
     */
    public static Message parse(String messageId, String json) {
        try {
            JSONObject j = new JSONObject(json);
            // sender, timestamp and text are required, while moderator and deleted are optional.
            if (!j.has("sender") || !j.has("timestamp") || !j.has("text")) {
                Log.e("Message", "Parse error json " + json);
                return null;
            }

            // sender is read as a string and parsed on its own. If Sender.parse returns null, the
            // whole message is rejected.
            Sender sender = Sender.parse(j.getString("sender"));
            if (sender == null) {
                Log.e("Message", "Parse error json (sender) " + json);
                return null;
            }

            // timestamp is taken as epoch milliseconds, so 1000 gives one second after the epoch.
            long timestamp = j.getLong("timestamp");
            Date sentDate = new Date(timestamp);
            String text = j.getString("text");
            boolean moderator = false;
            if (j.has("moderator"))
                moderator = j.getBoolean("moderator");


            boolean deleted = false;
            if (j.has("deleted"))
                deleted = j.getBoolean("deleted");

            return new Message(sender, messageId, sentDate, text, moderator, deleted);

        } catch (Exception e) {
            Log.e("Message", "json: " + json);
            e.printStackTrace();
            return null;
        }
    }

    public boolean isPreviousMessageFromSameSender() {
        return isPreviousMessageFromSameSender;
    }

    public void setPreviousMessageFromSameSender(boolean previousMessageFromSameSender) {
        isPreviousMessageFromSameSender = previousMessageFromSameSender;
    }

    public boolean isModerator() {
        return moderator;
    }

    public boolean isDeleted() {return deleted; }
}
