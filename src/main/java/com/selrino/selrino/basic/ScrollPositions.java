/*
 * Records a title, an integer position and a dayType together; the constructor sets all three and
 * the setters can change each one later, with no checks, so title may be null and the ints may
 * take any value.
 */
package com.selrino.selrino.basic;

public class ScrollPositions {

    private String title;
    private int position;
    private int dayType;


    public ScrollPositions(String title, int position, int dayType) {
        this.title = title;
        this.position = position;
        this.dayType = dayType;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDayType() {
        return dayType;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
