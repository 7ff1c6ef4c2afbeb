/*
 * A child notification that belongs to a group through the pushId it shares with a parent, plus
 * string details about an event. isLastChild, hasParent and isParentRead each rescan
 * NotificationManager.getInstance().getAll() on every call. Their answers therefore follow the
 * list's current order and contents.
 */
package com.selrino.selrino.notifications;

public class ChildPushNotification extends PushNotification {


    /**
     * Defaults are 0 and empty strings, not null, so the getters return non-null values until a
     * setter stores null.
     */
    Integer childId          = 0;
    Integer pushInterId      = 0;
    String startDate         = "";
    String startTime         = "";
    String placeName         = "";
    String eventDate         = "";


    /**
     * The scan runs from the end, so "last" means the final child with this pushId in list order.
     * For example, children with childId 1, 2 and 3 under one pushId give true only for 3. An
     * empty list, or a list with no child for this pushId, gives false.
     */
    public boolean  isLastChild() {
        ChildPushNotification child = null;
        if(NotificationManager.getInstance().getAll().size() == 0) {
            return  false;
        }
        for (int i = NotificationManager.getInstance().getAll().size() - 1; i >= 0; i--) {
            PushNotification push = NotificationManager.getInstance().getAll().get(i);
            if (push instanceof ChildPushNotification && push.pushId.equals(this.pushId)) {
                child = (ChildPushNotification) push;
                break;
            }
        }
        if (child != null) {
            // The comparison is by childId value, so a different object with the same pushId and
            // childId also counts as last.
            return child.childId.equals(this.childId);
        }
        return false;

    }

    /**
     * True as soon as any ParentPushNotification shares this pushId. List order does not matter
     * here.
     */
    public boolean hasParent(){
        for (PushNotification push : NotificationManager.getInstance().getAll()) {
            if (push instanceof ParentPushNotification && push.pushId.equals(this.pushId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first matching parent in list order is checked. A missing parent and an unread
     * parent both give false.
     */
    public boolean isParentRead(){
        if (NotificationManager.getInstance().getAll().size() == 0){
            return false;
        }
        ParentPushNotification parent = null;
        for(int i = 0; i < NotificationManager.getInstance().getAll().size(); i++) {
            PushNotification push = NotificationManager.getInstance().getAll().get(i);

            if (push instanceof ParentPushNotification && push.pushId.equals(this.pushId)) {
                parent = (ParentPushNotification) push;
                break;
            }
        }

        if (parent != null &&  parent.isRead()) {
            return parent.isRead();
        }
        return false;
    }

    public Integer getChildId() {
        return childId;
    }

    public void setChildId(Integer childId) {
        this.childId = childId;
    }

    public Integer getPushInterId() {
        return pushInterId;
    }

    public void setPushInterId(Integer pushInterId) {
        this.pushInterId = pushInterId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }
}
