/*
 * Two tabs, each mapped to a numeric tab index.
 */
package com.selrino.selrino.enumerations;

public enum TabType {
    DISCOVER,
    SEARCH;

    /**
     * SEARCH gives 1. DISCOVER, and any constant added later, falls to default and gives 0.
     */
    public int getTabIndex(){
        int tabIndex;
        switch (this){
            case SEARCH:
                tabIndex = 1;
                break;
            default:
                tabIndex = 0;
                break;
        }
        return tabIndex;
    }
}
