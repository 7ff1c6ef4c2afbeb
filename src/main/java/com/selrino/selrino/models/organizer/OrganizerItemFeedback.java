/*
 * Marker item for the review type, carrying nothing beyond the inherited title.
 */
package com.selrino.selrino.models.organizer;

public class OrganizerItemFeedback extends OrganizerItem {

    public OrganizerItemFeedback() {
    }
}
