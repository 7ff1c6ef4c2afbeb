package com.selrino.selrino.basic;

public class ScrollPositions {

    private String title;
    private int postion;
    private int dayType;


    public ScrollPositions(String title, int postion, int dayType) {
        this.title = title;
        this.postion = postion;
        this.dayType = dayType;
    }


    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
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
