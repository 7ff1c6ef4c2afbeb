/*
 * Suggests entries from a search history list as the user types, showing at most three with the
 * matched parts in bold black. The Filter computes matches on its worker thread via
 * autocomplete(), which strips accents from the query and turns each run of characters other than
 * letters and digits into a pattern matching one or more underscores. Each history entry is
 * normalized the same way and searched, matches become Range offsets, and entries are sorted by
 * where their first match starts. getView then inserts bold tags at those offsets.
 * setSearchHistoryList must be called before any filtering runs.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrino.selrino.utils.Range;
import com.selrino.selrino.utils.Utils;

import java.text.Normalizer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAutocompleteAdapter extends ArrayAdapter implements Filterable {

    /**
     * Written by performFiltering and copied into resultList by publishResults, so it carries the
     * newest result across the two Filter callbacks.
     */
    List<Map.Entry<String, ArrayList<Range>>> autocompleteResultList;
    /**
     * The list the dropdown reads through getCount, getItem and getView.
     */
    private List<Map.Entry<String, ArrayList<Range>>> resultList;
    private ArrayList<String> searchHistoryList;

    public SearchAutocompleteAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Blanked first so a recycled view never keeps an old suggestion if the lookup below
        // throws.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText("");
        try {
            Map.Entry<String, ArrayList<Range>> mapEntry = this.resultList.get(position);
            String autoComplete = mapEntry.getKey();
            ArrayList<Range> rangeList = mapEntry.getValue();

            view.setText(Html.fromHtml(autoComplete));

            if (rangeList != null) {
                // Ranges are applied from last to first, closing tag at the upper offset before
                // opening tag at the lower one, so earlier offsets still point at the same
                // characters after each insertion. For "cafe bar" with a range of 0 to 4, the
                // closing tag goes in at 4, then the opening tag at 0, bolding "cafe".
                for (int i=rangeList.size()-1; i>=0; i--) {
                    autoComplete = Utils.insertString(autoComplete, "</font></b>", rangeList.get(i).getUpper());
                    autoComplete = Utils.insertString(autoComplete, "<b><font color='#000000'>", rangeList.get(i).getLower());
                }
                view.setText(Html.fromHtml(autoComplete));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public int getCount() {
        if (this.resultList == null) {
            return 0;
        } else {
            // Caps the dropdown at three rows even when more entries match.
            return Math.min(this.resultList.size(), 3);
        }
    }

    @Nullable
    @Override
    public String getItem(int position) {
        // An out-of-range position or a failed lookup yields an empty string instead of an
        // exception.
        if (0 <= position && position < getCount()) {
            try {
                return this.resultList.get(position).getKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // A null constraint leaves the results with no values and a count of 0.
                if (constraint != null) {
                    autocompleteResultList = autocomplete(constraint.toString());
                    filterResults.values = autocompleteResultList;
                    filterResults.count = autocompleteResultList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (results != null && results.count >= 0) {
                    resultList = autocompleteResultList;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<Map.Entry<String, ArrayList<Range>>> autocomplete(String searchKeywords) {
        Map<String, ArrayList<Range>> outputList = new HashMap<>();

        // NFD splits accented letters into a base letter plus combining marks, and removing \p{M}
        // drops the marks, so "É" becomes "E". Every run of characters outside \p{Alpha} and
        // \p{Digit} then becomes "_+", so "Saint Émilion" turns into the pattern "Saint_+Emilion",
        // matched case-insensitively; none of the query's own punctuation reaches the regex.
        String searchKeywordsNormalized = Normalizer.normalize(searchKeywords, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        searchKeywordsNormalized = searchKeywordsNormalized.replaceAll("[^\\p{Alpha}\\p{Digit}]+", "_+");
        Pattern regexKeyword = Pattern.compile(searchKeywordsNormalized, Pattern.CASE_INSENSITIVE);
        for (String hit : searchHistoryList) {
            // one character for each of the original, so that the match positions fit the original text
            String normalized = Normalizer.normalize(hit, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
            // Here each such character becomes a single "_", so "saint-émilion" becomes
            // "saint_emilion", matched from 0 to 13, and "saint  émilion" with two spaces becomes
            // "saint__emilion", still matched through "_+".
            normalized = normalized.replaceAll("[^\\p{Alpha}\\p{Digit}]", "_");
            Matcher matcher = regexKeyword.matcher(normalized);
            ArrayList<Range> rangeArrayList = new ArrayList<>();
            // Every non-overlapping match is recorded, so one entry can be bolded in several
            // places; entries with no match are dropped.
            while(matcher.find()){
                Integer start = matcher.start();
                Integer end = matcher.end();
                rangeArrayList.add(new Range(start, end));
            }
            if (!rangeArrayList.isEmpty()) {
                outputList.put(hit, rangeArrayList);
            }
        }

        // Every entry kept has at least one range, so get(0) in the comparator always exists.
        // Collections.sort is stable, so entries whose first match starts at the same offset keep
        // the HashMap's iteration order.
        List<Map.Entry<String, ArrayList<Range>>> sortedAutocompleteList = new LinkedList<>(outputList.entrySet());
        Collections.sort(sortedAutocompleteList, new Comparator<Map.Entry<String, ArrayList<Range>>>() {
            @Override
            public int compare(Map.Entry<String, ArrayList<Range>> entry1, Map.Entry<String, ArrayList<Range>> entry2) {
                return entry1.getValue().get(0).getLower().compareTo(entry2.getValue().get(0).getLower()); // Ascending
            }
        });

        if (searchKeywords.isEmpty() && sortedAutocompleteList.isEmpty()) {
            for (String item : searchHistoryList) {
                sortedAutocompleteList.add(new AbstractMap.SimpleEntry<String, ArrayList<Range>>(item, null));
            }
        }

        return sortedAutocompleteList;
    }

    /**
     * Held by reference and read on the filtering thread.
     */
    public void setSearchHistoryList(ArrayList<String> searchHistoryList) {
        this.searchHistoryList = searchHistoryList;
    }
}
