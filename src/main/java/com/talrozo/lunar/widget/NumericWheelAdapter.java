/*
 * Maps wheel indexes to consecutive integers from minValue to maxValue, formatted for display by
 * WheelView.
 */
package com.talrozo.lunar.widget;

/**
 * WheelView 的数字适配器：从 minValue 到 maxValue（含）的整数，可按格式显示。
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * @param format String.format 的格式，如 "%02d"；为 null 时直接显示数字
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public int getItemsCount() {
        // Both ends count, so 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    public String getItem(int index) {
        // Index 0 is minValue; with minValue 1 and "%02d", index 4 shows "05".
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
