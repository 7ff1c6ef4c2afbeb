/*
 * Binds a list of Weather items to RecyclerView rows inflated from item_weather_small; each row
 * shows an optional image with date, min, max and text. The constructor keeps the given list as it
 * is, and a null list counts as zero items.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;
import com.selrino.selrino.basic.Weather;

import java.util.ArrayList;

public class WeatherSmallAdapter extends RecyclerView.Adapter<WeatherSmallAdapter.WeatherSmallViewHolder> {

    private Context context;
    private ArrayList<Weather> data;

    public WeatherSmallAdapter(Context context, ArrayList<Weather> data) {
        this.context = context;
        this.data = data;
    }

    public Weather getItem(int position) {
        // Returns null instead of throwing for a null list or an index outside 0 to size-1. For
        // example, position 3 in a 3-item list gives null.
        if (data == null || position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @NonNull
    @Override
    public WeatherSmallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weather_small, parent, false);
        return new WeatherSmallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherSmallViewHolder holder, int position) {
        // RecyclerView only binds positions below getItemCount, so the list is indexed without a
        // bounds check.
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the five child views once per row, so bind only sets values.
     */
    static class WeatherSmallViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView date, min, max, text;

        WeatherSmallViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            date = itemView.findViewById(R.id.date);
            min = itemView.findViewById(R.id.min);
            max = itemView.findViewById(R.id.max);
            text = itemView.findViewById(R.id.text);
        }

        void bind(Weather weather) {
            // Only a non-empty URL is parsed and loaded, so Uri.parse is never reached with null.
            if (weather.getImage() != null && !weather.getImage().isEmpty()) {
                image.setImageURI(Uri.parse(weather.getImage()));
            }
            date.setText(weather.getDate());
            min.setText(weather.getMin());
            max.setText(weather.getMax());
            text.setText(weather.getText());
        }
    }
}
