/*
 * Plain holder for one feed card: a Mirette plus header texts, flags, two action codes and ids,
 * each with a getter and setter and no checks. Strings start empty and both actions start at -1,
 * so an unset field never reads as null. getTitleWithNew is the only value derived from the fields
 * rather than returned as stored.
 */
package com.selrino.selrino.basic;

import android.text.Html;
import android.text.Spanned;

import com.selrino.selrino.database.Mirette;

/**
 * A sponsored or recommended card of the feed: one mirette with its header settings
 */
public class LeftSided {

    /**
     * Null until setMirette is called.
     */
    private Mirette mirette;

    // Shadow stuff
    private boolean shadow = true;
    private String atitle = "";
    private String abeforeTitle = "";
    private boolean titleIsNew = false;
    private boolean adotsOnTop = false;
    private boolean ashowMore = false;
    private boolean showAll = false;
    private int aAction = -1;
    private int action = -1;
    private String aId = "";
    private String mId = "";
    private String tId = "";
    private String bTitle = "";

    public Mirette getMirette() {
        return mirette;
    }

    public void setMirette(Mirette mirette) {
        this.mirette = mirette;
    }

    /**
     * No setter or other write to shadow exists, so this returns true for every instance.
     */
    public boolean hasShadow() {
        return shadow;
    }

    public String getAtitle() {
        return atitle;
    }

    public void setAtitle(String atitle) {
        this.atitle = atitle;
    }

    /**
     * Builds styled text from the title followed, when titleIsNew is set, by a colored NEW tag.
     * The title is parsed as HTML as well, so characters such as < or & in it are read as markup;
     * a title of Jazz with the flag set renders Jazz and then a colored NEW.
     */
    public Spanned getTitleWithNew(){

        String newTag = getTitleIsNew() ? " <font color='#fd6565'>NEW</font>" : "";
        return Html.fromHtml(getAtitle() + newTag);

    }

    public String getAbeforeTitle() {
        return abeforeTitle;
    }

    public void setAbeforeTitle(String abeforeTitle) {
        this.abeforeTitle = abeforeTitle;
    }

    public boolean getTitleIsNew() {
        return titleIsNew;
    }

    public void setTitleIsNew(boolean titleIsNew) {
        this.titleIsNew = titleIsNew;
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

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public int getaAction() {
        return aAction;
    }

    public void setaAction(int aAction) {
        this.aAction = aAction;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getbTitle() {
        return bTitle;
    }

    public void setbTitle(String bTitle) {
        this.bTitle = bTitle;
    }
}
