/*
 * Shows a distance label such as "AT 850 M" or "AT 12.3 KM". setupDistance stores a fallback
 * distance in kilometres and a target location, creates the refresh runnable once and renders.
 * While attached, that runnable is registered for "onLocationChanged" in NotificationCenter, so
 * each location change re-renders. getDistance prefers a live distance from the user's current
 * location when GPS is automatic.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.enumerations.GPSState;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.NotificationCenter;

/**
 * Custom textview to show distance in card view, refreshed when the user location changes.
 */
public class DistanceTextView extends androidx.appcompat.widget.AppCompatTextView
{
    private double distance = 0;
    private Runnable runnable;
    private Location location;

    public DistanceTextView(Context context) {
        super(context);
    }

    public DistanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DistanceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * distanceTo gives metres, so dividing by 1000 gives kilometres: 850 m becomes 0.85. Without a
     * user location, a target location or automatic GPS, the stored fallback is used.
     */
    private double getDistance()
    {
        if(MyLocationManager.currentUserLocation != null && location != null && Searches.current.gps == GPSState.AUTOMATIC)
        {
            return MyLocationManager.currentUserLocation.distanceTo(location) / 1000.f;
        }
        return distance;
    }

    private void updateDistance()
    {
        double distance = getDistance();
        // Tests the stored fallback field, not the local value, so a fallback of 0 blanks the
        // label even when a live distance exists.
        if(this.distance == 0)
        {
            setText("");
        }
        else
        if(distance < 1) {
            // Below 1 km the value shows in truncated metres: 0.85 gives "850 M" and 0.9996 gives
            // "999 M".
            setText(Localize.translate("app_at").toUpperCase() + " " + (int)(distance * 1000) + " M");
        }
        else
        {
            // One decimal in the default locale: 12.34 gives "12.3 KM", and some locales print a
            // comma.
            setText(Localize.translate("app_at").toUpperCase() + " " + String.format("%.1f", distance) + " KM");
        }
    }

    public void setupDistance(Location location, double distance)
    {
        this.distance = distance;
        this.location = location;
        // Built once and reused, so the instance added on attach is the same one removed on detach
        // even if setupDistance runs again.
        if (this.runnable == null) this.runnable = new Runnable() {
            @Override
            public void run() {
                DistanceTextView.this.updateDistance();
            }
        };
        updateDistance();
    }

    @Override
    protected void onAttachedToWindow()
    {
        // Registers whatever runnable setupDistance has created; the field stays null until
        // setupDistance is first called.
        NotificationCenter.defaultCenter().addFunctionForNotification("onLocationChanged", this.runnable);

        super.onAttachedToWindow();
    }
    @Override
    protected void onDetachedFromWindow()
    {
        NotificationCenter.defaultCenter().removeFunctionForNotification("onLocationChanged", this.runnable);

        super.onDetachedFromWindow();
    }
}
