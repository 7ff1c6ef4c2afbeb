/*
 * Holds the data of one push notification. Fields are package-private with defaults of 0, "" and
 * false. Classes of this package such as ParentPushNotification read them directly, for example
 * pushId to match a parent with its children.
 */
package com.selrino.selrino.notifications;

public class PushNotification {


    /**
     * Shared by a parent and its children, which is how ParentPushNotification.hasChild pairs
     * them.
     */
    Integer pushId           = 0;
    /**
     * Set through setType but read only from inside the package.
     */
    String type              = "";
    String title             = "";
    String subtitle          = "";
    String content           = "";
    String url               = "";
    String pictureUrl        = "";
    /**
     * Defaults to false; setRead(true) marks the notification as read.
     */
    boolean read             = false;
    /**
     * Set through setPosition but read only from inside the package.
     */
    Integer position         = 0;


    public Integer getPushId() {
        return pushId;
    }

    public void setPushId(Integer pushId) {
        this.pushId = pushId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
