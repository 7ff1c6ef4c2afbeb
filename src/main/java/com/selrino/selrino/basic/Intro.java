package com.selrino.selrino.basic;

/**
 * The header of the feed (title, main title, subtitle)
 */
public class Intro {

    private String title = "";
    private String mainTitle = "";
    private String subTitle = "";

    public String getTitle() {
        return title;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
