/*
 * Referer labels whose toString gives a fixed lowercase string, for example SUPERMATCH gives
 * "supermatch", not the constant name.
 */
package com.selrino.selrino.enumerations;

public enum RefererType {
    DISCOVER("discover"),
    SEARCH("search"),
    SIMILAR("similar"),
    PUSH("push"),
    DEEPLINK("deeplink"),
    MAP("map"),
    SUPERMATCH("supermatch"),
    BUSINESS("business");

    private String type = "";
    RefererType(String typeString){
        this.type = typeString;
    }

    @Override
    public String toString(){
        return type;
    }

}
