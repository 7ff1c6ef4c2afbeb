/*
 * Holds one Mirette set through its setter; OrganizerItem.parse has no case that creates this
 * type.
 */
package com.selrino.selrino.models.organizer;

import com.selrino.selrino.database.Mirette;

public class OrganizerItemPush extends OrganizerItem {

    private Mirette mirette;

    public Mirette getMirette() {
        return mirette;
    }

    public void setMirette(Mirette mirette) {
        this.mirette = mirette;
    }
}
