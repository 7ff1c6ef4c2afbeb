/*
 * Holds the views for one row of a card list whose layout has several blocks: an ad container, an
 * event card (item1), a seeMore block, and a plain and a sponsored weather block. The card has an
 * image, share, profiling and follow buttons, a single or a double date, hour, price, a new label,
 * name, description, distance and a sponsored mark. The constructor resolves every view once, and
 * nothing is bound here, so an adapter decides which blocks to show and fills them. Card, weather
 * and sponsored weather fields are looked up inside their own parent view.
 */
package com.selrino.selrino.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;
import com.selrino.selrino.views.DistanceTextView;

public class MirettesViewholder extends RecyclerView.ViewHolder {

    /**
     * Ad block fields are looked up on the whole row view.
     */
    public RelativeLayout ad_container;
    public SimpleDraweeView ad_image;
    public ImageView ad_bg;
    public RelativeLayout item1;
    public LinearLayout seeMore;
    public SimpleDraweeView imgBg1;
    public ImageView btnSend1;
    public ImageView btnProfiling;
    public ImageView btnFollow1;
    public ImageView imgExpired1;
    public RelativeLayout dateSignle1;
    public RelativeLayout dateDouble1;
    public TextView date1;
    public TextView dateTime1;
    public TextView dateFrom1;
    public TextView dateFromTime1;
    public TextView dateTo1;
    public TextView dateToTime1;
    public TextView hour1;
    public TextView price1;
    public TextView isNew;
    public SimpleDraweeView imgType1;
    public TextView txtName1;
    public TextView txtDescription1;
    public DistanceTextView txtDistance1;
    public ImageView sponso1;
    public RelativeLayout weather;
    public SimpleDraweeView w_image;
    public TextView w_min;
    public TextView w_max;
    public TextView w_text;
    public TextView w_date;
    public RelativeLayout weatherSponso;
    public RelativeLayout weatherContainer;
    public SimpleDraweeView ws_image;
    public TextView ws_min;
    public TextView ws_max;
    public TextView ws_text;
    public TextView ws_date;

    public MirettesViewholder(View view) {
        super(view);

        this.ad_container = view.findViewById(R.id.ad1_container);
        this.ad_image = view.findViewById(R.id.ad1);
        this.ad_bg = view.findViewById(R.id.ad1_bg);

        this.item1 = view.findViewById(R.id.item1);
        this.seeMore = view.findViewById(R.id.seeMore);

        // The row layout must contain item1, weather and weatherSponso, because their children are
        // found by calling findViewById on them.
        this.imgBg1 = this.item1.findViewById(R.id.imgBg);
        this.btnSend1 = this.item1.findViewById(R.id.imgShare);
        this.btnProfiling = this.item1.findViewById(R.id.profiling);
        this.btnFollow1 = this.item1.findViewById(R.id.imgFav);
        this.imgExpired1 = this.item1.findViewById(R.id.exired);
        // The card holds a single date (date1, dateTime1) and a range (dateFrom1/dateFromTime1 to
        // dateTo1/dateToTime1), each in its own layout.
        this.dateSignle1 = this.item1.findViewById(R.id.date_signle);
        this.dateDouble1 = this.item1.findViewById(R.id.date_double);
        this.date1 = this.item1.findViewById(R.id.date);
        this.dateTime1 = this.item1.findViewById(R.id.dateTime);
        this.dateFrom1 = this.item1.findViewById(R.id.dateFrom);
        this.dateFromTime1 = this.item1.findViewById(R.id.dateFromTime);
        this.dateTo1 = this.item1.findViewById(R.id.dateTo);
        this.dateToTime1 = this.item1.findViewById(R.id.dateToTime);
        this.hour1 = this.item1.findViewById(R.id.hour);
        this.price1 = this.item1.findViewById(R.id.price);
        this.isNew = this.item1.findViewById(R.id.isNew);
        this.imgType1 = this.item1.findViewById(R.id.imgType);
        this.txtName1 = this.item1.findViewById(R.id.m_name);
        this.txtDescription1 = this.item1.findViewById(R.id.m_description);
        this.txtDistance1 = this.item1.findViewById(R.id.m_distance);
        this.sponso1 = this.item1.findViewById(R.id.sponsored);

        this.weather = view.findViewById(R.id.weather);
        // The weather and sponsored weather blocks both use the ids image, min, max, text and
        // date, so each set is found through its own parent to get distinct views.
        this.w_image = this.weather.findViewById(R.id.image);
        // FIT_CENTER scales the weather icon to fit inside the view without cropping and keeps its
        // aspect ratio.
        w_image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        this.w_min = this.weather.findViewById(R.id.min);
        this.w_max = this.weather.findViewById(R.id.max);
        this.w_text = this.weather.findViewById(R.id.text);
        this.w_date = this.weather.findViewById(R.id.date);


        this.weatherSponso = view.findViewById(R.id.weatherSponso);
        // The sponsored block also has an inner weather_container layout, looked up under
        // weatherSponso like its other children.
        this.weatherContainer = this.weatherSponso.findViewById(R.id.weather_container);
        this.ws_image = this.weatherSponso.findViewById(R.id.image);
        this.ws_image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        this.ws_min = this.weatherSponso.findViewById(R.id.min);
        this.ws_max = this.weatherSponso.findViewById(R.id.max);
        this.ws_text = this.weatherSponso.findViewById(R.id.text);
        this.ws_date = this.weatherSponso.findViewById(R.id.date);
    }
}
