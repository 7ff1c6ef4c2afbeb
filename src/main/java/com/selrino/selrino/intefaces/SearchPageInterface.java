/*
 * Ten no-argument callbacks a search page implements to refresh its filters, query, location text
 * and focus, and the search engine's hidden, half and full states.
 */
package com.selrino.selrino.intefaces;

public interface SearchPageInterface {
    void setupFilters ();
    void animateFilterChange ();
    void updateQuery ();
    void updateLocationTextView ();
    void clearFocus ();
    void hideSearchEngine ();
    void showHalfSearchEngine ();
    void showFullSearchEngine ();
    void updateSearchEngine ();
    void updateValidateSearchButton ();
}
