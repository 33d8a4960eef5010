/*
 * Holds one recorded snore clip for a list: its time label, its length in seconds, its WAV file
 * path and whether its row is selected.
 */
package com.talrozo.lunar.bean;

public class SnoreListItem {
    //录音时间
    private  String itemSnoreTime;
    //录音时长
    private  int   itemSnoreSecond;
    //wav路径
    private  String wavPath;
    //选中状态
    private boolean selected;

    public  String getItemSnoreTime() {
        return itemSnoreTime;
    }

    public void setItemSnoreTime(String itemSnoreTime) {
        this.itemSnoreTime = itemSnoreTime;
    }

    public  int getItemSnoreSecond() {
        return itemSnoreSecond;
    }

    public void setItemSnoreSecond(int itemSnoreSecond) {
        this.itemSnoreSecond = itemSnoreSecond;
    }

    public String getWavPath() {
        return wavPath;
    }

    public void setWavPath(String wavPath) {
        this.wavPath = wavPath;
    }

    /**
     * Selection state lives in the item itself, apart from any view.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
