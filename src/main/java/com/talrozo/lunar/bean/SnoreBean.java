package com.talrozo.lunar.bean;

/**
 * One snore span reported by the cloud, as epoch milliseconds.
 */
public class SnoreBean {
    //打鼾开始时间
    private long start;
    //打鼾结束时间
    private long end;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
