/*
 * Represents a chat room keyed by event type and id, parsed from a JSON string that must carry
 * title, unreadCount and joinTimestamp. load fetches the room's full mirette over WebConnect,
 * sending "inspi" or "mirette" as the request type depending on eventType. parseMiretteJSON stores
 * the result and calls the completion handler only when it succeeds. The isLoading flag blocks
 * overlapping requests, and a stored mirette blocks reloads. getMirette returns the loaded mirette
 * or a placeholder built from the room's own fields.
 */
package com.selrino.selrino.models;

import android.util.Log;

import com.selrino.selrino.Application;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.intefaces.CompletionHandler;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.WebConnect;

import java.util.Date;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoom {
    /**
     * The defaults are empty strings, zero unread messages and the creation time; parse overwrites
     * title, unreadCount and joinDate, while slug and picture stay "" when absent.
     */
    String      eventType       = "";
    String      id              = "";
    String      title           = "";
    String      picture         = "";
    String      slug            = "";
    Integer     unreadCount     = 0;
    Date        joinDate        = new Date();
    /**
     * Null until a load succeeds or setMirette is called; load only fetches while it is null.
     */
    Mirette     mirette;
    /**
     * Set before a request and cleared only in parseMiretteJSON, so further load calls do nothing
     * until the response arrives.
     */
    private boolean isLoading = false;

    /**
     * For example, eventType "inspi" with id "42" gives "/inspi/42".
     */
    public String getEventDBPath () {
        return "/" + this.eventType + "/" + this.id;
    }

    /**
     * Returns null, after logging, if any of the three required keys is missing or if parsing
     * throws, for instance on malformed JSON or a non-numeric unreadCount. joinTimestamp is read
     * as a long and passed to Date(long) as milliseconds.
     */
    @Nullable
    public static ChatRoom parse (String eventType, String id, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("title") && jsonObject.has("unreadCount") && jsonObject.has("joinTimestamp")) {
                String title =  jsonObject.getString("title");
                Integer unreadCount = jsonObject.getInt("unreadCount");
                Date joinDate = new Date(jsonObject.getLong("joinTimestamp"));

                ChatRoom chatRoom = new ChatRoom();
                chatRoom.eventType = eventType;
                chatRoom.id = id;
                chatRoom.title = title;
                chatRoom.unreadCount = unreadCount;
                chatRoom.joinDate = joinDate;

                if (jsonObject.has("slug")) {
                    chatRoom.slug = jsonObject.getString("slug");
                }

                if (jsonObject.has("picture")) {
                    chatRoom.picture = jsonObject.getString("picture");
                }

                return chatRoom;
            }
            else {
                Log.e("ChatRoom", "Parse error json " + json);
                return null;
            }
        } catch (Exception e) {
            Log.e("ChatRoom", "json: " + json);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies only the parsed fields; mirette and isLoading are kept, so an already loaded mirette
     * survives a refresh.
     */
    public void update (ChatRoom updated) {
        this.eventType = updated.eventType;
        this.id = updated.id;
        this.title = updated.title;
        this.unreadCount = updated.unreadCount;
        this.joinDate = updated.joinDate;
        this.slug = updated.slug;
        this.picture = updated.picture;
    }

    /**
     * Returns silently, without calling the handler, while a load is running, once a mirette is
     * stored, or when no user location is set. Both branches send the same arguments in this
     * order: type, crypt key, user token, "fr_FR", latitude, longitude, id. Only the type differs.
     */
    public void load (final CompletionHandler completionHandler) {
        if (!isLoading && mirette == null && MyLocationManager.isUserLocationSet()) {
            isLoading = true;
            if (eventType.equals("inspi")) {
                new WebConnect(new WebConnectInterface() {
                    @Override
                    public void afterWebConnect(String type, String response) {
                        parseMiretteJSON(response, completionHandler);
                    }
                }).execute(
                        "inspi",
                        ApiUtils.cryptKey(),
                        Application.getInstance().getAccount().getUserToken(),
                        "fr_FR",
                        "" + MyLocationManager.getUserLocation().getLatitude(),
                        "" + MyLocationManager.getUserLocation().getLongitude(),
                        "" + this.id);
            } else {
                new WebConnect(new WebConnectInterface() {
                    @Override
                    public void afterWebConnect(String type, String response) {
                        parseMiretteJSON(response, completionHandler);
                    }
                }).execute(
                        "mirette",
                        ApiUtils.cryptKey(),
                        Application.getInstance().getAccount().getUserToken(),
                        "fr_FR",
                        "" + MyLocationManager.getUserLocation().getLatitude(),
                        "" + MyLocationManager.getUserLocation().getLongitude(),
                        "" + this.id);
            }
        }
    }

    /**
     * Success requires a non-null mirette with a non-empty id. Otherwise mirette is reset to null
     * so a later load can retry, and the handler is not called. Any exception is logged and also
     * skips the handler. isLoading is cleared after the try block in every case.
     */
    private void parseMiretteJSON (String response, CompletionHandler completionHandler) {
        try {
            mirette = JsonParser.getMirette(new JSONObject(response), eventType.equals("inspi"));
            if (mirette != null && !mirette.getId().isEmpty()) {
                Log.d("JsonParser", "mirette id " + mirette.getId() + " successfully parsed");
                if (completionHandler != null) {
                    completionHandler.complete();
                }
            } else {
                mirette = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("JsonParser", "Cannot parse JSON getMirette");
            Log.e("JsonParser",  "exception", e);
        }

        isLoading = false;
    }

    public Mirette getMirette () {
        if (mirette != null) {
            return mirette;
        } else {
            Mirette dummy = new Mirette();
            // The placeholder is rebuilt on every call. inspi rooms get an "_i" suffix, so id "42"
            // becomes "42_i", while other event types keep the bare id.
            dummy.setId((eventType.equals("inspi") ? (id + "_i") : "" + id));
            dummy.setTitle(title);
            dummy.setSlug(slug);
            dummy.setSquarePictureUrl(picture);
            return dummy;
        }
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public Date getJoinDate() {
        return joinDate;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setJoinDate(Date joinDate) {
        this.joinDate = joinDate;
    }

    public void setMirette(Mirette mirette) {
        this.mirette = mirette;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getSlug() {
        return slug;
    }
}
