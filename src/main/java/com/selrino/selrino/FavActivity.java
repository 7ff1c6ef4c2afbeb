/*
 * Shows the signed-in user's favourites as a vertical list that can be filtered, sorted and swiped
 * away. onCreate starts two web requests, one for "mirettesfavs" and one for "userinspifavs", and
 * afterWebConnect parses each response off the UI thread and appends it to arrayListAll, the
 * master list. loadDataWithFilters rebuilds arrayList from arrayListAll using the current filter,
 * the expired toggle and the sort order. The two spinners and the expired button change that state
 * and call it again without any new request. unFavourite and favourite update the account's
 * favourites map and send add or delete requests, whose responses only hide the loader.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selrino.selrino.adapters.CustomSpinnerAdapter;
import com.selrino.selrino.adapters.HorizontalMiretteAdapter;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.enumerations.FilterType;
import com.selrino.selrino.enumerations.OrderByType;
import com.selrino.selrino.intefaces.HorizontalMiretteAdapterInterface;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.Tuple;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SwipeToDeleteCallback;
import com.selrino.selrino.utils.WebConnect;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Web responses come back through afterWebConnect, keyed by the request type string that was
 * passed first to execute.
 */
public class FavActivity extends Activity implements WebConnectInterface {

    /**
     * Spinner positions index straight into this array, because initFilterSpinner adds its rows in
     * this same enum order.
     */
    private FilterType[] filterTypes = FilterType.class.getEnumConstants();
    /**
     * Becomes MATCH in onCreate when the intent carries a "match" extra, and this happens before
     * the spinner is built so that its default row follows.
     */
    private FilterType filterType = FilterType.ALL;
    private OrderByType[] orderByTypes = OrderByType.class.getEnumConstants();
    private OrderByType orderByType = OrderByType.DATE_ASC;
    /**
     * While false, loadDataWithFilters drops expired items unless they are inspi items.
     */
    private boolean showExpired = false;

    private HorizontalMiretteAdapter adapter;
    /**
     * arrayList is the instance handed to the adapter and is always refilled in place, so the
     * adapter keeps seeing it; arrayListAll accumulates every parsed item from both requests.
     */
    private MirettesArrayList<Mirette> arrayList, arrayListAll;
    private RecyclerView recyclerView;
    private Spinner filterSpinner, orderBySpinner;
    private TextView filterTextView, orderByTextView, expiredTextView;
    private ImageView expiredImageView;
    private View loader, expiredButton;
    private String userToken, userId;
    /**
     * Stays false until the first response is parsed, so the "no results" label is not shown while
     * the lists are still empty from loading.
     */
    private boolean hasLoaded;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in this activity goes
        // through it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);

        Bundle bundle = new Bundle();
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowFavoris, bundle);

        // Only the presence of the extra is checked; its value is never read.
        if (getIntent().hasExtra("match")) {
            filterType = FilterType.MATCH;
        }

        userToken = Application.getInstance().getAccount().getUserToken();
        userId = Application.getInstance().getAccount().getUserId();

        TextView title = findViewById(R.id.title);
        title.setText(Localize.translate("app_menu_favorites"));

        loader = findViewById(R.id.loading);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        filterSpinner = findViewById(R.id.filter).findViewById(R.id.spinner);
        filterTextView = findViewById(R.id.filter).findViewById(R.id.text);
        // Titles and spinners are set up after filterType may have been switched to MATCH, so both
        // show the intent's choice.
        updateFilterTitle();
        initFilterSpinner();

        orderBySpinner = findViewById(R.id.orderby).findViewById(R.id.spinner);
        orderByTextView = findViewById(R.id.orderby).findViewById(R.id.text);
        updateOrderByTitle();
        initOrderBySpinner();

        expiredButton = findViewById(R.id.expired);
        // Kept hidden until a parsed response contains at least one expired item.
        expiredButton.setVisibility(View.GONE);
        expiredTextView = expiredButton.findViewById(R.id.text);
        expiredImageView = expiredButton.findViewById(R.id.image);
        updateExpiredTitle();
        expiredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the toggle and re-filters the already loaded data; no request is sent.
                showExpired = !showExpired;
                updateExpiredTitle();
                loadDataWithFilters();
            }
        });

        // Setup RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HorizontalMiretteAdapter(this, false, new HorizontalMiretteAdapterInterface() {
            @Override
            public void onClickMirette(Mirette mirette) {
                // The detail screen receives both the id and the whole item serialized to JSON
                // with Gson.
                Intent i = new Intent(FavActivity.this.getApplicationContext(), DetailActivity.class);
                i.putExtra("id", mirette.getId());
                i.putExtra("miretteGSON", new Gson().toJson(mirette));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.up, R.anim.down);
            }

            @Override
            public void deleteMirette(Mirette mirette) {
                // Only the master list is changed here and arrayList is not rebuilt, so the label
                // is checked against arrayList as it currently stands.
                arrayListAll.remove(mirette);
                unFavourite(mirette);
                updateNoResultsLabel();
            }
        });
        // Reset before the requests start so that updateNoResultsLabel stays silent until a
        // response arrives.
        hasLoaded = false;

        arrayListAll = new MirettesArrayList<>();
        arrayList = new MirettesArrayList<>();
        // The adapter is given the empty display list now; later loads fill this same object
        // instead of replacing it.
        adapter.setData(arrayList);
        recyclerView.setAdapter(adapter);

        // A swipe on a row goes through SwipeToDeleteCallback, which holds the adapter whose
        // deleteMirette callback is defined above.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Both requests run at once and each response is handled on its own, so the list is
        // filtered once per response and may first show only one source.
        loader.setVisibility(View.VISIBLE);
        WebConnect webConnect = new WebConnect(this);
        // Arguments are the request type, the key from ApiUtils, the user token, the fixed locale
        // "fr_FR" and the user id.
        webConnect.execute("mirettesfavs", ApiUtils.cryptKey(), userToken, "fr_FR", userId);
        new WebConnect(this).execute("userinspifavs", ApiUtils.cryptKey(), userToken, "fr_FR", userId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the closing animation after the activity has been asked to finish.
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    //============================================================================================//
    //      FILTER
    //============================================================================================//

    private void initFilterSpinner() {
        // Builds the rows and their display strings in enum order and records the index of the
        // current filterType as the default row.
        ArrayList<Tuple<FilterType>> arrayList = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();
        int defaultPosition = 0;
        for (FilterType type : filterTypes) {
            if (type == filterType) {
                defaultPosition = arrayList.size();
            }
            Tuple<FilterType> tuple = new Tuple<>(0, type.toString(), type);
            arrayList.add(tuple);
            strings.add(type.toString());
        }
        final CustomSpinnerAdapter mSpinnerAdapter = new CustomSpinnerAdapter<>(this, R.layout.spinner_main_item, arrayList, strings);
        filterSpinner.setAdapter(mSpinnerAdapter);
        // When the spinner reports this initial row, loadDataWithFilters sees an empty master list
        // and only updates the label.
        filterSpinner.setSelection(defaultPosition);
        mSpinnerAdapter.setCurrentRowSelected(defaultPosition);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("item", "" + parent.getItemAtPosition(position));
                if (view != null) view.requestLayout();
                mSpinnerAdapter.setCurrentRowSelected(position);
                // Works because row order matches filterTypes; for example, row 0 is the first
                // enum constant.
                FavActivity.this.filterType = FavActivity.this.filterTypes[position];
                updateFilterTitle();
                loadDataWithFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    private void updateFilterTitle() {
        filterTextView.setText(filterType.toString());
    }

    //============================================================================================//
    //      ORDERBY
    //============================================================================================//

    private void initOrderBySpinner() {
        // Same construction as the filter spinner, using orderByTypes and the current orderByType.
        ArrayList<Tuple<OrderByType>> arrayList = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();
        int defaultPosition = 0;
        for (OrderByType type : orderByTypes) {
            if (type == orderByType) {
                defaultPosition = arrayList.size();
            }
            Tuple<OrderByType> tuple = new Tuple<>(0, type.toString(), type);
            arrayList.add(tuple);
            strings.add(type.toString());
        }
        final CustomSpinnerAdapter mSpinnerAdapter = new CustomSpinnerAdapter<>(this, R.layout.spinner_main_item, arrayList, strings);
        orderBySpinner.setAdapter(mSpinnerAdapter);
        orderBySpinner.setSelection(defaultPosition);
        mSpinnerAdapter.setCurrentRowSelected(defaultPosition);

        orderBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("item", "" + parent.getItemAtPosition(position));
                if (view != null) view.requestLayout();
                mSpinnerAdapter.setCurrentRowSelected(position);
                // Row position maps straight into orderByTypes because the rows were added in that
                // order.
                FavActivity.this.orderByType = FavActivity.this.orderByTypes[position];
                updateOrderByTitle();
                loadDataWithFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    private void updateOrderByTitle() {
        orderByTextView.setText(orderByType.toString());
    }

    //============================================================================================//
    //      EXPIRED
    //============================================================================================//

    private void updateExpiredTitle() {
        // The text offers the opposite action, hide when expired items are shown and show when
        // they are hidden, while the icon is "hide" whenever they are hidden.
        expiredTextView.setText(Localize.translate(showExpired ? "app_favorite_hide_expired" : "app_favorite_show_expired"));
        expiredImageView.setImageResource(!showExpired ? R.drawable.hide : R.drawable.show);
    }

    //============================================================================================//
    //      NO RESULTS
    //============================================================================================//

    private void updateNoResultsLabel() {
        // Visible only once data has loaded and the display list is empty; with a filter other
        // than ALL, #VALUE# in the translated text is replaced by the filter's name.
        TextView textView = findViewById(R.id.no_result);
        if (arrayList.isEmpty() && hasLoaded) {
            if (filterType == FilterType.ALL) {
                textView.setText(Localize.translate("app_favorite_none"));
            } else {
                textView.setText(Localize.translate("app_favorite_none_of_type").replace("#VALUE#", filterType.toString()));
            }
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    //============================================================================================//
    //      LOAD DATA
    //============================================================================================//

    private void loadDataWithFilters() {
        // With an empty master list, arrayList and the list's visibility are left as they are;
        // only the label is refreshed.
        if (arrayListAll.isEmpty()) {
            updateNoResultsLabel();
            return;
        }
        MirettesArrayList<Mirette> newArrayList = new MirettesArrayList<>();
        // MIRETTE keeps non-inspi items, INSPI keeps inspi items, MATCH keeps supermatched items,
        // and any other filter keeps everything.
        switch (filterType) {
            case MIRETTE:
                for (Mirette mirette : arrayListAll) {
                    if (!mirette.isInspi()) {
                        newArrayList.add(mirette);
                    }
                }
                break;
            case INSPI:
                for (Mirette mirette : arrayListAll) {
                    if (mirette.isInspi()) {
                        newArrayList.add(mirette);
                    }
                }
                break;
            case MATCH:
                for (Mirette mirette : arrayListAll) {
                    if (mirette.isSupermatched()) {
                        newArrayList.add(mirette);
                    }
                }
                break;
            default:
                newArrayList.addAll(arrayListAll);
                break;
        }

        // Inspi items survive even when expired, so this toggle only ever removes non-inspi items.
        if (!showExpired) {
            Iterator<Mirette> iterator = newArrayList.iterator();
            while (iterator.hasNext()) {
                Mirette mirette = iterator.next();
                if (mirette.isExpired() && !mirette.isInspi()) {
                    iterator.remove();
                }
            }
        }

        // Fallback dates for getStartDateObject: 2100-01-01 for ascending and 1970-01-01 for
        // descending, so an item that gets the fallback sorts after dated items in both orders; if
        // parsing fails, the current time is used instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date passedDate = new Date();
        try {
            passedDate = sdf.parse("1970-01-01");
        } catch (Exception e) {
        }
        Date futureDate = new Date();
        try {
            futureDate = sdf.parse("2100-01-01");
        } catch (Exception e) {
        }
        switch (orderByType) {
            case DATE_ASC:
                final Date futureDate2 = futureDate;
                // Two long items compare by start date, with ties broken by nearer distance first.
                // A long item placed against a non-inspi item sorts after it, and the reverse case
                // returns -1. Any other pair, including a long item against an inspi item,
                // compares by date. For example, a long item starting 5 May against a regular item
                // starting 10 May returns 1, so the regular item comes first despite its later
                // date.
                Collections.sort(newArrayList, new Comparator<Mirette>() {
                    @Override
                    public int compare(Mirette o1, Mirette o2) {
                        Date date1 = o1.getStartDateObject(futureDate2);
                        Date date2 = o2.getStartDateObject(futureDate2);
                        if (o1.isLongMirette() && o2.isLongMirette()) {
                            if (date1.compareTo(date2) == 0) {
                                return Double.compare(o1.getCalculatedDistance(), o2.getCalculatedDistance());
                            }
                            return date1.compareTo(date2);
                        } else if (o1.isLongMirette() && !o2.isInspi()) {
                            return 1;
                        } else if (!o1.isInspi() && o2.isLongMirette()) {
                            return -1;
                        } else {
                            if (date1.compareTo(date2) == 0) {
                                return Double.compare(o1.getCalculatedDistance(), o2.getCalculatedDistance());
                            }
                            return date1.compareTo(date2);
                        }
                    }
                });
                break;
            case DISTANCE_ASC:
                Collections.sort(newArrayList, new Comparator<Mirette>() {
                    @Override
                    public int compare(Mirette o1, Mirette o2) {
                        // Nearer first; Double.compare also gives a total order for NaN.
                        return Double.compare(o1.getCalculatedDistance(), o2.getCalculatedDistance());
                    }
                });
                break;
            case DISTANCE_DESC:
                Collections.sort(newArrayList, new Comparator<Mirette>() {
                    @Override
                    public int compare(Mirette o1, Mirette o2) {
                        return Double.compare(o2.getCalculatedDistance(), o1.getCalculatedDistance());
                    }
                });
                break;
            default: // descending start date
                final Date passedDate2 = passedDate;
                // Mirrors DATE_ASC with reversed dates, but ties still put the nearer item first
                // and long items still go after non-inspi ones.
                Collections.sort(newArrayList, new Comparator<Mirette>() {
                    @Override
                    public int compare(Mirette o1, Mirette o2) {
                        Date date1 = o1.getStartDateObject(passedDate2);
                        Date date2 = o2.getStartDateObject(passedDate2);
                        if (o1.isLongMirette() && o2.isLongMirette()) {
                            if (date1.compareTo(date2) == 0) {
                                return Double.compare(o1.getCalculatedDistance(), o2.getCalculatedDistance());
                            }
                            return date2.compareTo(date1);
                        } else if (o1.isLongMirette() && !o2.isInspi()) {
                            return 1;
                        } else if (!o1.isInspi() && o2.isLongMirette()) {
                            return -1;
                        } else {
                            if (date1.compareTo(date2) == 0) {
                                return Double.compare(o1.getCalculatedDistance(), o2.getCalculatedDistance());
                            }
                            return date2.compareTo(date1);
                        }
                    }
                });
                break;
        }

        // Refills the adapter's own list in place, then notifies it, so the adapter redraws from
        // the new contents.
        arrayList.clear();
        arrayList.addAll(newArrayList);
        recyclerView.getAdapter().notifyDataSetChanged();
        // Hiding an empty list leaves room for the "no results" label shown by
        // updateNoResultsLabel.
        if (arrayList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        updateNoResultsLabel();
    }

    @Override
    public void afterWebConnect(String type, final String json) {
        // Runs for every response type; add and delete responses match no case below, so hiding
        // the loader is all they do.
        findViewById(R.id.loading).setVisibility(View.GONE);

        switch (type) {
            case "mirettesfavs":
            case "userinspifavs":

                // Parsing runs in the background and any exception becomes null, which is then
                // treated as no items.
                new AsyncTask<String, Integer, MirettesArrayList<Mirette>>() {
                    @Override
                    protected MirettesArrayList<Mirette> doInBackground(String... params) {
                        try {
                            return JsonParser.getInnerSlider(params[0]);
                        } catch (Exception e) {
                            return null;
                        }
                    }


                    @Override
                    protected void onPostExecute(MirettesArrayList<Mirette> result) {
                        // Set even when parsing failed, so a failed load can still show the "no
                        // results" label.
                        hasLoaded = true;
                        if (result != null && result.size() > 0) {
                            // Appends, so the favourite and inspi sources accumulate in the master
                            // list over the two responses.
                            arrayListAll.addAll(result);
                        }
                        boolean hasExpired = false;
                        // Scans the whole master list after each response; the button is only ever
                        // shown here and is never hidden again.
                        for (Mirette mirette : arrayListAll) {
                            if (mirette.isExpired()) {
                                hasExpired = true;
                                break;
                            }
                        }
                        if (hasExpired) {
                            expiredButton.setVisibility(View.VISIBLE);
                        }
                        loadDataWithFilters();
                        loader.setVisibility(View.GONE);
                    }
                }.execute(json);


                break;

        }
    }

    /**
     * Records the removal in analytics and interest marks, shows the loader, sets the id to false
     * in the account's favourites map and sends the delete request. Ids ending in "_i" are inspi
     * items and go to "deluserinspifavs" with "_i" removed, so "123_i" is sent as "123"; other ids
     * go to "delMirettesfavs" unchanged. The return value is always true.
     */
    public boolean unFavourite(Mirette mirette) {

        String idMirette = mirette.getId();
        Bundle bundle = new Bundle();
        bundle.putString("type", "remove");
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ClicFavoris, bundle);
        InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.RemoveFavorite, "");
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        // The key is set to false rather than removed from the map.
        Application.getInstance().getAccount().getFavorites().put(idMirette, false);
        if (!idMirette.endsWith("_i")) {
            WebConnect webConnect = new WebConnect(this);
            webConnect.execute("delMirettesfavs", ApiUtils.cryptKey(), userToken, "fr_FR", userId, idMirette);
        } else {
            WebConnect webConnect = new WebConnect(this);
            webConnect.execute("deluserinspifavs", ApiUtils.cryptKey(), userToken, "fr_FR", userId, idMirette.replace("_i", ""));

        }

        return true;
    }


    /**
     * Mirror of unFavourite: it logs the "add" analytics event, records an AddFavorite mark, sets
     * the id to true and sends "addMirettesfavs", or "adduserinspifavs" for an id ending in "_i".
     * Like unFavourite, it always returns true.
     */
    public boolean favourite(Mirette mirette) {

        String idMirette = mirette.getId();
        Bundle bundle = new Bundle();
        bundle.putString("type", "add");
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ClicFavoris, bundle);
        InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.AddFavorite, "");
        findViewById(R.id.loading).setVisibility(View.VISIBLE);

        Application.getInstance().getAccount().getFavorites().put(idMirette, true);
        if (!idMirette.endsWith("_i")) {
            WebConnect webConnect = new WebConnect(this);
            webConnect.execute("addMirettesfavs", ApiUtils.cryptKey(), userToken, "fr_FR", userId, idMirette);
        } else {
            WebConnect webConnect = new WebConnect(this);
            webConnect.execute("adduserinspifavs", ApiUtils.cryptKey(), userToken, "fr_FR", userId, idMirette.replace("_i", ""));
        }

        return true;
    }
}
