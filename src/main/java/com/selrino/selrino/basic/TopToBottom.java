/*
 * Holds the content of one card of the feed, either a news card with its image on top or an
 * illustration card, through plain getters and setters. Every String field starts empty and every
 * flag false, except shadow, so getters return "" instead of null unless a setter was given null.
 * The flags customNews, videoNews and illustration are set independently of each other and of the
 * texts.
 */
package com.selrino.selrino.basic;

/**
 * A news card (image on top) or an illustration card of the feed
 */
public class TopToBottom {

    // Key
    private String id = "";

    // Main stuff
    private String mainTitle = "";
    /**
     * Starts empty and is set only through setSubtitle.
     */
    private String subtitle = "";
    private String title = "";
    /**
     * Kept apart from text, so a card can carry both a rich text and a plain text version.
     */
    private String htmlText = "";
    private String text = "";
    private String image = "";
    private String copyright = "";
    /**
     * Empty unless set; it is set independently of the videoNews flag.
     */
    private String videoUrl = "";
    private String buttonUrl = "";
    /**
     * Empty unless set; the name and the url of the button are set separately.
     */
    private String buttonName = "";
    /**
     * Empty unless set through setSlug.
     */
    private String slug = "";
    /**
     * Defaults to false; set through setCustomNews.
     */
    private boolean customNews = false;
    private boolean videoNews = false;
    /**
     * Defaults to false; true marks an illustration card instead of a news card.
     */
    private boolean illustration = false;

    // Shadow stuff
    private boolean shadow = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isCustomNews() {
        return customNews;
    }

    public void setCustomNews(boolean customNews) {
        this.customNews = customNews;
    }

    public boolean isVideoNews() {
        return videoNews;
    }

    public void setVideoNews(boolean videoNews) {
        this.videoNews = videoNews;
    }

    public boolean isIllustration() {
        return illustration;
    }

    public void setIllustration(boolean illustration) {
        this.illustration = illustration;
    }

    /**
     * Always true, because shadow has no setter and starts true.
     */
    public boolean hasShadow() {
        return shadow;
    }
}
