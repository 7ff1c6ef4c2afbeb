/*
 * Organizer card that fills an icon, date, minimum, maximum and description from the Weather
 * object of an organizer weather item. init, which every constructor runs, looks the views up
 * once, and setup only writes into them, so setup can be called again with new data.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;
import com.selrino.selrino.basic.Weather;
import com.selrino.selrino.models.organizer.OrganizerItemWeather;

/**
 * Organizer card: weather forecast on the day of the event
 */
public class OrganizerWeatherView extends RelativeLayout {

    private SimpleDraweeView mImage;
    private TextView mDate;
    private TextView mMin;
    private TextView mMax;
    private TextView mText;

    public OrganizerWeatherView(Context context) {
        super(context);
        init();
    }

    public OrganizerWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrganizerWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_organizer_weather, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mImage = findViewById(R.id.image);
        mDate = findViewById(R.id.date);
        mMin = findViewById(R.id.min);
        mMax = findViewById(R.id.max);
        mText = findViewById(R.id.text);
    }

    public void setup(OrganizerItemWeather organizerItemWeather) {
        Weather weather = organizerItemWeather.getWeather();

        // The icon is loaded only when the URL is non-empty. Otherwise the image view keeps what
        // it already showed, which on a new card is nothing.
        if (weather.getImage() != null && !weather.getImage().isEmpty()) {
            mImage.setImageURI(Uri.parse(weather.getImage()));
        }
        mDate.setText(weather.getDate());
        // Min and max are shown exactly as the Weather object returns them; no formatting or unit
        // is added here.
        mMin.setText(weather.getMin());
        mMax.setText(weather.getMax());
        mText.setText(weather.getText());
    }
}
