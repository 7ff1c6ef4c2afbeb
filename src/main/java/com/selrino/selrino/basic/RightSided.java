/*
 * Plain holder for one item's content (id, title, text, HTML text, colour, image, slug) and its
 * display settings, read and written only through getters and setters with no logic between them.
 * Every string field starts non-null, so getters return an empty string rather than null until a
 * caller sets a value, though the setters accept null.
 */
package com.selrino.selrino.basic;

/**
 * A container for a RightSided item (id, title, text, color, image, atitle, abeforeTitle, ashowMore, adotsOnTop, aAction)
 */
public class RightSided {

    // Key
    private String id = "";

    // Main stuff
    private String title = "";
    private String text = "";
    /**
     * The only string with a non-empty default; setColor stores any string without checking its
     * format.
     */
    private String color = "#fd6565";
    private String image = "";

    // Shadow stuff
    private boolean shadow = true;
    private String atitle = "";
    private String abeforeTitle = "";
    private boolean adotsOnTop = false;
    private boolean ashowMore = false;
    /**
     * Starts at -1, as the same field does in MirettesArrayList; the value is stored as given.
     */
    private int aAction= -1;
    /**
     * Kept apart from text; neither field is derived from the other here, so setting one leaves
     * the other unchanged.
     */
    private String htmlText = "";
    private String aId = "";
    private String slug = "";
    /**
     * Starts false, as adotsOnTop and ashowMore do; shadow is the one flag that starts true.
     */
    private boolean customNews = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getaAction() {
        return aAction;
    }

    public void setaAction(int aAction) {
        this.aAction = aAction;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public String getAtitle() {
        return atitle;
    }

    public void setAtitle(String atitle) {
        this.atitle = atitle;
    }

    public String getAbeforeTitle() {
        return abeforeTitle;
    }

    public void setAbeforeTitle(String abeforeTitle) {
        this.abeforeTitle = abeforeTitle;
    }

    public boolean isAdotsOnTop() {
        return adotsOnTop;
    }

    public void setAdotsOnTop(boolean adotsOnTop) {
        this.adotsOnTop = adotsOnTop;
    }

    public boolean isAshowMore() {
        return ashowMore;
    }

    public void setAshowMore(boolean ashowMore) {
        this.ashowMore = ashowMore;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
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
}
