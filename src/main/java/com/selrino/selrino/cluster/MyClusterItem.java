/*
 * Wraps one Mirette as a marker for the Google Maps clustering library. The position is read once
 * from the Mirette's coordinates in the constructor, so later coordinate changes on the Mirette
 * are not reflected. The title and snippet start null and are set only through their setters.
 */
package com.selrino.selrino.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.selrino.selrino.database.Mirette;

public class MyClusterItem implements ClusterItem {
    private final LatLng mPosition;
    private String mTitle;
    private String mSnippet;

    private Mirette  mirette;

    public MyClusterItem(Mirette mirette) {
        this.mirette = mirette;
        // addressX is used as latitude and addressY as longitude, matching Mirette.getLocation.
        mPosition = new LatLng(mirette.getAddressX(), mirette.getAddressY());
        mTitle = null;
        mSnippet = null;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public Mirette getMirette(){
        return this.mirette;
    }

    private boolean checked = false;

    @Override
    public boolean equals(Object entity){

        boolean result = false;

        if (entity==null){
            result = false;
        }

        else if (entity instanceof Mirette){
            // Comparing against a Mirette delegates to Mirette.equals, so the item counts as equal
            // to the Mirette it wraps when both have the same non-empty id. Any other argument
            // falls back to identity.
            result = this.mirette.equals(entity);
        }
        else result =  super.equals(entity);

        return result;
    }
}
