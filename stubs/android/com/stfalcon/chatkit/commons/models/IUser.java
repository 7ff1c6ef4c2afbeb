// Stand-in for com.stfalcon.chatkit.commons.models.IUser (stfalcon ChatKit, not served here).
// Written from its callers: models/Sender.java implements it; the sender id decides incoming/outgoing.
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
