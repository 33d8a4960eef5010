package com.norriro.smart.sdk.android.feeds;

/**
 * 查询模式
 */
public enum QueryMode {
    /**
     * 最新的设备数据
     */
    LATEST,
    /**
     * 指定时间范围的设备数据
     */
    RANGE
}
