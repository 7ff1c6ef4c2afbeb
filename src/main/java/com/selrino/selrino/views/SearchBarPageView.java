/*
 * Runs the free-text search page of the search header. It has a text field that autocompletes from
 * account search history and localized suggestions, a go button, a location row that opens
 * FilterActivity, and a switch to the filters page. The constructor inflates and looks up the
 * views, and setup(TabFragment) must follow before any method that reaches tabFragment. While the
 * field is empty and unfocused, a Handler re-posts itself every three seconds to animate a random
 * suggestion as the hint. Submitting stores the trimmed text in Searches.current, records it in
 * history and asks the activity to reload content.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrino.selrino.Application;
import com.selrino.selrino.FilterActivity;
import com.selrino.selrino.MainActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.adapters.SearchAutocompleteAdapter;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.intefaces.SearchPageInterface;
import com.selrino.selrino.models.Search;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class SearchBarPageView extends RelativeLayout implements SearchPageInterface {

    private SearchAutocompleteAdapter searchAutocompleteAdapter;
    private AutoCompleteTextTypeWriterView autoCompleteTextView;
    private TextView title;
    private View switchPage;
    private RelativeLayout autoCompleteTextViewContainer;
    private Button goButton;
    private View locationContainer;
    private TextView locationTextView;
    private ImageView locationImageView;
    private ImageView clearButton;
    private TabFragment tabFragment;
    private final static String TAG = SearchBarPageView.class.getSimpleName();


    public SearchBarPageView(Context context) {
        super(context);
        init();
    }

    public void init() {
        // Inflating with this as root attaches the layout to this view, so it must run before the
        // findViewById lookups below.
        inflate(getContext(), R.layout.search_bar_page, this);
        title = findViewById(R.id.title);
        autoCompleteTextViewContainer = findViewById(R.id.search_bar_container);
        autoCompleteTextView = findViewById(R.id.search_bar);
        clearButton = findViewById(R.id.clear_search);
        goButton = findViewById(R.id.go);

        // The adapter is only built here; setup attaches it to the field and observes it.
        searchAutocompleteAdapter = new SearchAutocompleteAdapter(
                getContext(),
                R.layout.autocomplete_item
        );

        locationContainer = findViewById(R.id.location_container);
        locationTextView = locationContainer.findViewById(R.id.text);
        locationImageView = locationContainer.findViewById(R.id.image);
        switchPage = findViewById(R.id.switch_page);

    }

    /**
     * Filled by setupFilters from a ';'-separated translation and null until then, which
     * startSuggestionsTimer checks before picking a hint.
     */
    private String[] suggestions;

    public void setup(TabFragment tabFragment){
        this.tabFragment = tabFragment;

        // At this point the field is not focused, so this hides the clear button.
        updateClearButton();

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteTextView.setText("");
                // Focus is requested again so a new query can be typed at once after clearing.
                autoCompleteTextView.requestFocus();
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down anywhere on this page outside the focused field's on-screen
                // rectangle drops focus and hides the keyboard. Raw coordinates are used because
                // getGlobalVisibleRect is also in screen-relative terms.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if (autoCompleteTextView.isFocused()) {
                        Rect outRect = new Rect();
                        autoCompleteTextView.getGlobalVisibleRect(outRect);
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            autoCompleteTextView.clearFocus();
                            hideKeyboard();
                        }
                    }
                }
                else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    v.performClick();
                }
                // Returning false leaves the event unconsumed, so child views and normal touch
                // handling still receive it.
                return false;
            }
        });

        autoCompleteTextView.setAdapter(searchAutocompleteAdapter);
        autoCompleteTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus expands the container to the full engine and stops the rotating
                // hint. Losing focus restarts the rotating hint.
                if(hasFocus) {
                    SearchBarPageView.this.tabFragment.getSearchContainerView().showFullSearchEngine();
                    SearchBarPageView.this.stopSuggestionsTimer();
                }
                else{
                    startSuggestionsTimer();
                }
                updateClearButton();
            }
        });
        // Any change in the adapter's data re-evaluates whether the clear button should show.
        searchAutocompleteAdapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                super.onChanged();
                updateClearButton();
            }
        });
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action submits; returning true consumes it, and any
                // other action is left to the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    sendSearch();
                    return true;
                }
                return false;
            }
        });
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendSearch();
            }
        });
        autoCompleteTextView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the field opens the drop-down, so history and suggestions appear
                // even before typing. Returning false keeps normal caret and focus handling.
                autoCompleteTextView.showDropDown();
                return false;
            }
        });


        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSearch();
            }
        });

        switchPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchBarPageView.this.tabFragment.getSearchContainerView().showFiltersPage();
            }
        });

        switchPage.setVisibility(View.VISIBLE);





        locationContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterOpened is set before launching, so repeated taps cannot open a second
                // filter screen. Nothing here resets it.
                if(!tabFragment.activity.isRefreshing() && !tabFragment.activity.filterOpened) {
                    tabFragment.activity.filterOpened = true;
                    tabFragment.blurActivity();

                    Intent intent = new Intent(tabFragment.activity.getApplicationContext(), FilterActivity.class);
                    // The filter screen is told to animate from the centre when the active tab's
                    // index is 1 and from the left otherwise.
                    if (MainActivity.currentActiveTab.getTabIndex() == 1) {
                        intent.putExtra("orientation", "center");
                    } else {
                        intent.putExtra("orientation", "left");
                    }

                    intent.putExtra("type", "where");
                    intent.putExtra("searchBar", true);
                    intent.putExtra("value", Searches.current.getArea());

                    // Request code 2 routes the picked area back to the hosting activity's
                    // onActivityResult.
                    tabFragment.activity.startActivityForResult(intent, 2);



                    tabFragment.activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.stay);
                }
            }
        });
        // The location label is filled first, then the texts, suggestions and query, and then the
        // colours, which need tabFragment.activity.
        updateLocationTextView();

        setupFilters();
        updateSearchEngine();
    }

    /**
     * Remembers the last animated hint so the next pick can differ from it.
     */
    private String lastSuggestion = "";
    public void setupFilters(){

        title.setText(Localize.translate("app_searchbar_title"));

        // The text is cleared here, but updateQuery at the end of this method writes
        // Searches.current.query back into the field.
        autoCompleteTextView.setText("");
        goButton.setText(Localize.translate("app_searchbar_button"));

        // For example, a translation "shoes;bags" gives {"shoes", "bags"}.
        suggestions = Localize.translate("app_searchbar_suggestions").split(";");
        updateSearchBarSuggestions();
        updateQuery();

    }


    /**
     * Shows the title, the page switch and the location row. Half and hidden modes both set these
     * same three views to GONE.
     */
    public void showFullSearchEngine(){
        title.setVisibility(View.VISIBLE);
        switchPage.setVisibility(View.VISIBLE);
        locationContainer.setVisibility(View.VISIBLE);
    }

    public void showHalfSearchEngine(){
        title.setVisibility(View.GONE);
        switchPage.setVisibility(View.GONE);
        locationContainer.setVisibility(View.GONE);
    }

    public void hideSearchEngine(){
        title.setVisibility(View.GONE);
        switchPage.setVisibility(View.GONE);
        locationContainer.setVisibility(View.GONE);
    }

    public void updateSearchEngine(){
        // Colours are interpolated from the header height percentage. negativePercentage is the
        // mirror value: with 0.25 here, the go button colour is computed from 0.75.
        float percentage = tabFragment.activity.getHeaderHeightPercentage();
        int colorPrimaryDarkToWhite = Utils.getPrimaryDarkToWhite(percentage);
        float negativePercentage = 1.0f - percentage;
        int colorPrimaryDarkToWhiteInverse = Utils.getPrimaryDarkToWhite(negativePercentage);
        int colorRedToWhite = Utils.getColorRedToWhite(percentage);
        int colorWhiteToBlack = Utils.getColorWhiteToBlack(percentage);
        int colorWhiteToRed = Utils.getColorWhiteToRed(percentage);
        int colorBackground = Utils.getPrimaryDarkLightToWhite(percentage);
        int colorContainer = Utils.getColorTransparentToGray(percentage);
        int colorIcon = Utils.getColorBlackToWhite(percentage);
        int colorTransparent = Utils.getColorTransparent();
        int colorPrimary = Utils.getColorRedToPrimary(negativePercentage);

        setBackgroundColor(colorPrimaryDarkToWhite);
        title.setTextColor(colorWhiteToBlack);


        goButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        goButton.setBackgroundColor(colorPrimary);
        autoCompleteTextView.setTextColor(colorWhiteToBlack);
        autoCompleteTextView.setHintTextColor(colorWhiteToBlack);
        autoCompleteTextView.setBackgroundColor(colorBackground);
        autoCompleteTextViewContainer.setBackgroundColor(colorContainer);


        locationTextView.setTextColor(colorWhiteToBlack);

        Drawable drawable = locationImageView.getDrawable();
        // SRC_IN tints the location icon with the same colour as the label text.
        drawable.setColorFilter(colorWhiteToBlack, PorterDuff.Mode.SRC_IN);
        locationImageView.setImageDrawable(drawable);
    }

    public void animateFilterChange(){
        Utils.startGlowAnimation(findViewById(R.id.searchBar), 400, 0.1f);
    }

    public void updateLocationTextView(){
        String area = Searches.current.searchBarArea;
        // An empty bar area falls back to Search.defaultArea before it is turned into a label.
        if(area.isEmpty()) area = Search.defaultArea;
        // The result reads as "<area label> <translated 'from'> <city> ", ending with a trailing
        // space.
        locationTextView.setText(Search.getLabelArea(area) + " " + Localize.translate("app_from") + " " + Searches.current.cityName + " ");
    }

    public void updateValidateSearchButton(){

    }

    public void updateQuery() {
            // Any pending hint rotation is stopped first. The rotation is restarted only when the
            // stored query is an empty string.
            stopSuggestionsTimer();
            String query = Searches.current.query;
            autoCompleteTextView.setText(query);
            if(query != null && query.isEmpty()) {
                startSuggestionsTimer();
            }
    }

    public void clearFocus(){
        autoCompleteTextView.clearFocus();
    }

    private void updateSearchBarSuggestions(){
        // The history is copied into a new list, so appending the suggestions does not touch the
        // account's own list. History comes first, followed by the localized suggestions.
        ArrayList<String> searchHistory = new ArrayList<>(Application.getInstance().getAccount().getSearchBarHistory());
        searchHistory.addAll(Arrays.asList(suggestions));
        Utils.removeDuplicates(searchHistory);
        searchAutocompleteAdapter.setSearchHistoryList(searchHistory);
    }

    /**
     * Created with the view, so its callbacks run on the thread that built this view.
     */
    private Handler suggestionsHandler = new Handler();

    private void startSuggestionsTimer(){
        // Stops any hint animation still running before a new one starts.
        autoCompleteTextView.cancel();

        if(suggestions == null || suggestions.length == 0) return;


        // Picks a random hint from the suggestions.
        String keyword = suggestions[new Random().nextInt(suggestions.length)];

        // Avoid showing the same hint twice in a row when there is more than one distinct suggestion
        if(suggestions.length >= 2){
            if(!suggestions[0].equals(suggestions[1])){
                // If the first two suggestions differ, at least two distinct values exist, so
                // redrawing until the pick differs from the previous hint ends. For example, with
                // {"a","b","c"} and last "b", it redraws until "a" or "c" comes up.
                while(lastSuggestion.equals(keyword)){
                    keyword = suggestions[new Random().nextInt(suggestions.length)];
                }
            }
        }

        lastSuggestion = keyword;

        autoCompleteTextView.animateHint(keyword);
        // Reschedules itself every 3000 ms, so the hint keeps rotating until stopSuggestionsTimer
        // or a focus gain removes the callback.
        suggestionsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSuggestionsTimer();

            }
        }, 3 * 1000);

    }

    private void stopSuggestionsTimer(){
        // Passing null removes every pending callback and message on this handler, which ends the
        // self-reposting loop.
        suggestionsHandler.removeCallbacksAndMessages(null);
        autoCompleteTextView.cancel();
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Clears anything left over from a previous attachment. Rotation resumes only while the
        // field is unfocused and empty.
        stopSuggestionsTimer();
        if(!autoCompleteTextView.hasFocus() && autoCompleteTextView.getText().toString().isEmpty()){
            startSuggestionsTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow(){
        // Stops the loop on detach so it does not keep posting hint animations for a view that is
        // off screen.
        stopSuggestionsTimer();
        super.onDetachedFromWindow();
    }

    private void hideKeyboard(){
        MainActivity.hideKeyboard(tabFragment.activity);
    }

    private void updateClearButton(){
        // The clear button shows only while the field has focus and holds at least one character.
        if(autoCompleteTextView.hasFocus() && autoCompleteTextView.getText() != null && !autoCompleteTextView.getText().toString().isEmpty()){
            clearButton.setVisibility(View.VISIBLE);
        }
        else{
            clearButton.setVisibility(View.GONE);
        }
    }


    private void sendSearch() {

        // Blank or whitespace-only input is ignored. Everything below uses the trimmed text.
        if(autoCompleteTextView.getText() != null && !autoCompleteTextView.getText().toString().trim().isEmpty()){
            Log.i(TAG, "search query:" + autoCompleteTextView.getText().toString());

            Bundle bundle = new Bundle();
            // The event is logged with an empty Bundle, so it carries no parameters.
            AnalyticsHelper.logEvent(tabFragment.activity.getApplicationContext(), AnalyticsHelper.EventName.ClicValidateSearchBar, bundle);

            hideKeyboard();
            // Dropping focus here also fires the focus listener, which restarts the hint timer and
            // hides the clear button.
            autoCompleteTextView.clearFocus();
            autoCompleteTextView.dismissDropDown();

            // The trimmed query is added to the account history, and the suggestion list is then
            // rebuilt so it appears in autocomplete right away.
            Application.getInstance().getAccount().addSearchBarHistory(autoCompleteTextView.getText().toString().trim());
            updateSearchBarSuggestions();
            Searches.current.resetSearch(true, false);
            // The query is assigned after resetSearch, so it is the value that remains in the
            // current search.
            Searches.current.query = autoCompleteTextView.getText().toString().trim();



            // The header collapses to half mode and a first-time load is flagged before the
            // activity reloads content and the header is restyled.
            tabFragment.getSearchContainerView().showHalfSearchEngine();
            tabFragment.activity.loadSearchFirstTime = true;
            tabFragment.activity.loadContent(Searches.locationChangeNeedReloadAll, true);
            tabFragment.getSearchContainerView().updateSearchEngine();

            // The current search is added to the history only after the load has been started.
            Application.getInstance().searches.addCurrentSearchToHistory();

        }



    }


}
