// Stand-in for com.stfalcon.chatkit.commons.models.IMessage (stfalcon ChatKit, not served here).
// Written from its callers: models/Message.java implements it, MessagesListAdapter shows it.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
