/*
 * Chat user with an id and display name, exposed through ChatKit's IUser interface. parse builds
 * one from a JSON string. It returns null when either key is missing or the JSON is malformed, and
 * logs the input in both cases.
 */
package com.selrino.selrino.models;

import android.util.Log;

import com.stfalcon.chatkit.commons.models.IUser;

import org.json.JSONObject;

public class Sender implements IUser {

    String senderId, displayName;

    public Sender(){

    }
    public Sender(String senderId, String displayName) {
        this.senderId = senderId;
        this.displayName = displayName;
    }

    @Override
    public String getId() {
        return senderId;
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public String getAvatar() {
        // Every sender reports an empty avatar.
        return "";
    }


    /**
     * Both senderId and displayName must be present. A malformed string throws inside JSONObject
     * and is caught below.
     */
    public static Sender parse(String json) {

        try {
            JSONObject object = new JSONObject(json);

            if (object.has("senderId") && object.has("displayName")) {
                String senderId = object.getString("senderId");
                String displayName = object.getString("displayName");


                return new Sender(senderId, displayName);
            } else {
                Log.e("Sender", "Parse error json " + json);
            }

        } catch (Exception e) {
            Log.e("Message", "json: " + json);
            e.printStackTrace();
        }


        return null;
    }
}
