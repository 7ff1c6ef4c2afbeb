/*
 * Lets the user pick either an area ("where") or a day plus a time of day ("when") for the shared
 * current search in Searches, depending on the "type" intent extra. onCreate builds one chip per
 * option id into container (and, for "when", a second row in container1) and tags each chip with
 * its id. refreshTextViewsContainerLayout then colours the chip whose tag matches the staged value
 * or value1. A "where" tap writes to Searches.current at once and finishes, while "when" taps only
 * stage value and value1 until the save button copies them over.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.models.Search;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class FilterActivity extends AppCompatActivity {

    private LinearLayout container, container1;
    /**
     * Chips recoloured against value; the user-location row is never added here, so its colours
     * stay fixed.
     */
    private ArrayList<TextView> textViewArrayList = new ArrayList<TextView>();
    /**
     * Moment chips in container1, recoloured against value1.
     */
    private ArrayList<TextView> textViewArrayList1 = new ArrayList<TextView>();
    /**
     * Option ids; each becomes a chip tag and the value stored in the search. ids1 stays null
     * unless type is "when", which skips the second row.
     */
    private String[] ids, ids1;
    private int margin;

    String type = "";
    /**
     * Staged selections: value is the area or day id, value1 the moment id; both start as copies
     * of Searches.current and, in "when" mode, reach it only on save.
     */
    String value = "", value1 = "";
    /**
     * Range returned by CalendarActivity, copied into Searches.current only when the saved day is
     * "specificdate".
     */
    String startDate = "", endDate = "";
    /**
     * True when the "searchBar" extra asks to edit the search-bar area instead of the main area.
     */
    boolean searchBar = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        container = findViewById(R.id.container);
        container1 = findViewById(R.id.container1);

        // The extra picks the mode; each branch fills ids and the staged values that the rest of
        // onCreate reads.
        type = getIntent().getStringExtra("type");
        switch(type){

            case "where":

                searchBar = getIntent().getBooleanExtra("searchBar", false);

                // In "where" mode a tap on the surrounding container dismisses the screen the same
                // way as Back, including the cancel event.
                findViewById(R.id.main_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                container.setGravity(Gravity.CENTER_HORIZONTAL);

                value = searchBar ? Searches.current.getSearchBarArea() : Searches.current.getArea();
                // The "userlocation" row is offered only when a user location is known, because
                // its label reads the locality from that location.
                if(MyLocationManager.getUserLocation() != null){
                    ids = new String[]{"1", "5", "10", "25", "50", "userlocation"};
                } else {
                    ids = new String[]{"1", "5", "10", "25", "50"};
                }

                break;

            case "when":

                container.setGravity(Gravity.LEFT);
                container1.setGravity(Gravity.RIGHT);

                value = Searches.current.getWhen();
                startDate = Searches.current.startDate;
                endDate = Searches.current.endDate;
                ids = new String[]{"today", "tomorrow", "thisweekend", "specificdate"};

                value1 = Searches.current.getMoment();
                // The empty id is offered as a choice of its own and is stored as the moment like
                // any other id.
                ids1 = new String[]{"", "now", "matin", "midi", "apm", "soir"};

                break;

        }

        // 20 dp converted to pixels, used as the top margin of every chip.
        margin = Utils.dpToPx(20, this);

        for(int i=0; i<ids.length; i++){
            View mainView = null;
            TextView addView;

            // The location row comes from its own layout and is added as a whole; addView points
            // at its inner text view so the shared labelling below still applies.
            if(ids[i].equals("userlocation")) {
                mainView = LinearLayout.inflate(this, R.layout.filer_user_location, null);
                addView = mainView.findViewById(R.id.text);
                mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                Utils.setMargins(mainView, 0, margin, 0, 0);
            }
            else {
                addView = (TextView) View.inflate(this, R.layout.filter, null);
                addView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                Utils.setMargins(addView, 0, margin, 0, 0);
            }

            // "when" ids are labelled by Search.getLabelWhen, the location row by "app_from" plus
            // the locality, and other area ids by Search.getLabelArea.
            addView.setText(type.equals("when") ? Search.getLabelWhen(ids[i]) : ids[i].equals("userlocation") ? Localize.translate("app_from")+" "+ MyLocationManager.getUserLocation().getLocality() : Search.getLabelArea(ids[i]));
            // refreshTextViewsContainerLayout compares this tag with value or value1 to decide
            // which chip looks selected.
            addView.setTag(ids[i]);

            // Index 3 of the "when" ids is "specificdate"; it opens CalendarActivity instead of
            // staging a value, and the day becomes "specificdate" only once onActivityResult gets
            // RESULT_OK.
            if(type.equals("when") && i == 3){
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.fade_in_fast, R.anim.stay);
                    }
                });
            }
            else {
                // Copied into a final local so each listener keeps its own chip's id after the
                // loop moves on.
                final String result = ids[i];
                // The location row gets white text and no click listener, so tapping it does
                // nothing and refresh never recolours it.
                if(ids[i].equals("userlocation")){
                    addView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                }
                else {
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            switch (type){
                                case "where":

                                    // The search-bar area and the main area are separate fields;
                                    // only a main-area change sets hasChangeFilters.
                                    if(searchBar){
                                        Searches.current.searchBarArea = result;

                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", Searches.current.searchBarArea);
                                        AnalyticsHelper.logEvent(FilterActivity.this, AnalyticsHelper.EventName.FilterWhereSearchBar, bundle);

                                    }
                                    else {
                                        Searches.current.area = result;
                                        Searches.hasChangeFilters = true;

                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", Searches.current.area);
                                        AnalyticsHelper.logEvent(FilterActivity.this, AnalyticsHelper.EventName.FilterWhere, bundle);

                                    }

                                    // The caller receives the chosen area id under "result".
                                    Intent output = new Intent();
                                    output.putExtra("result", result);

                                    setResult(RESULT_OK, output);
                                    finish();
                                    overridePendingTransition(R.anim.stay, R.anim.fade_out_fast);

                                    break;

                                case "when":

                                    // Staging only; Searches.current changes on save. The
                                    // compatibility check runs before repainting so a "now"
                                    // cleared by the new day shows unselected at once, and both
                                    // rows repaint because the day decides whether "now" is
                                    // greyed.
                                    value = result;
                                    checkWhenAndMomentCompatibility();
                                    refreshTextViewsContainerLayout(0);
                                    refreshTextViewsContainerLayout(1);

                                    break;

                            }

                        }
                    });
                }
            }

            // Only plain chips join textViewArrayList, which keeps the location row out of
            // highlighting.
            if(mainView != null)
                container.addView(mainView);
            else {
                textViewArrayList.add(addView);
                container.addView(addView);
            }
        }
        // First paint, so the chip matching the current search already shows as selected.
        refreshTextViewsContainerLayout(0);

        if(ids1 != null){
            for(int i=0; i<ids1.length; i++){
                TextView addView = (TextView) View.inflate(this, R.layout.filter, null);
                addView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                Utils.setMargins(addView, 0, margin, 0, 0);

                addView.setText(Search.getLabelMoment(ids1[i], true));
                addView.setTag(ids1[i]);

                final String result = ids1[i];
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Example: with value "tomorrow", tapping "now" sets value1 to "now", the
                        // check resets it to "", and no moment chip ends up highlighted. Only
                        // container1 repaints, since the day row does not depend on value1.
                        value1 = result;
                        checkWhenAndMomentCompatibility();
                        refreshTextViewsContainerLayout(1);

                    }
                });

                textViewArrayList1.add(addView);
                container1.addView(addView);
            }
            refreshTextViewsContainerLayout(1);
        }

        // Only "when" mode has a save step; "where" mode finishes on tap, so its save container is
        // hidden.
        if(type.equals("when")){
            Button save = findViewById(R.id.save);
            save.setText(Localize.translate("app_date_picker_validate"));
            save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Searches.current.when = value;
                    // Dates are copied only for "specificdate", so saving a preset day leaves the
                    // stored range as it was.
                    if(value.equals("specificdate")){
                        Searches.current.startDate = startDate;
                        Searches.current.endDate = endDate;
                    }
                    Searches.current.moment = value1;
                    Searches.hasChangeFilters = true;

                    Bundle bundle = new Bundle();
                    bundle.putString("type", Searches.current.when);
                    bundle.putString("moment", Searches.current.moment);
                    AnalyticsHelper.logEvent(FilterActivity.this, AnalyticsHelper.EventName.FilterWhen, bundle);

                    Intent output = new Intent();
                    // The result is only a flag; the caller reads the new when and moment from
                    // Searches.current.
                    output.putExtra("result", true);

                    setResult(RESULT_OK, output);
                    finish();
                }
            });
        }
        else {
            findViewById(R.id.save_container).setVisibility(View.GONE);
        }

    }

    /**
     * Repaints one row, 0 for the day or area chips and 1 for the moment chips: a tag equal to the
     * staged id gets white text on rounded_red_big, the rest dark text on rounded_white_big. In
     * row 1 the "now" chip looks disabled whenever the staged day is not "today", and that check
     * wins over selection. Example: value "thisweekend", value1 "" gives a greyed "now", a
     * highlighted "" chip and plain others.
     */
    private void refreshTextViewsContainerLayout(int container){

        ArrayList<TextView> textViewArrayList = container == 0 ? this.textViewArrayList : this.textViewArrayList1;
        for(TextView textView : textViewArrayList){

            String value = container == 0 ? this.value : this.value1;
            // Greyed look only; the chip keeps its listener, and a tap on it is undone by
            // checkWhenAndMomentCompatibility.
            if(container == 1 && !this.value.equals("today") && textView.getTag().equals("now")) {
                textView.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray));
                textView.setBackgroundResource(R.drawable.rounded_disable_big);
            }
            else if(value.equals(textView.getTag())){
                textView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                textView.setBackgroundResource(R.drawable.rounded_red_big);
            }
            else {
                textView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryBlack));
                textView.setBackgroundResource(R.drawable.rounded_white_big);
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the "specificdate" chip uses to start CalendarActivity.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                String result = data.getStringExtra("result");
                // Start and end arrive joined by "_": "A_B" gives startDate "A" and endDate "B".
                // With fewer than two parts the earlier dates stay, yet value still becomes
                // "specificdate".
                String[] results = result.split("_");
                if(results.length>=2){
                    startDate = results[0];
                    endDate = results[1];
                }

                value = "specificdate";
                checkWhenAndMomentCompatibility();
                refreshTextViewsContainerLayout(0);
                refreshTextViewsContainerLayout(1);
            }
        }
    }

    /**
     * Keeps the moment consistent with the day: "now" survives only while the day is "today",
     * otherwise it is reset to the empty moment; other moments are left alone.
     */
    private void checkWhenAndMomentCompatibility(){

        if(!value.equals("today")){
            if(value1.equals("now"))
                value1 = "";
        }

    }

    /**
     * Back discards staged choices, so Searches.current is untouched, and a "cancel" event is
     * logged under the mode's event name.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Bundle bundle = new Bundle();
        bundle.putString("type", "cancel");
        AnalyticsHelper.logEvent(this, type.equals("when") ? AnalyticsHelper.EventName.FilterWhen : AnalyticsHelper.EventName.FilterWhere, bundle);

        overridePendingTransition(R.anim.stay, R.anim.fade_out_fast);
    }
}
