/*
 * Draws a horizontal scale that moves under a fixed centre pointer. The current value mValue stays
 * between the start and end values. Ticks are drawn every smallValue() units, and labelled ticks
 * mark multiples of the partition value. A drag is turned into whole small steps that change the
 * value through setValue, which notifies the listener. The leftover part of a step is kept in
 * mMoveX so the scale follows the finger smoothly. On release the leftover is dropped.
 */
package com.talrozo.lunar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 横向刻度尺：中间的指针指着当前值，左右拖动尺子改变当前值。
 * 每个大格 partitionValue，宽 partitionWidthInDP，分成 smallPartitionCount 个小格，大格处标数字。
 */
public class RulerView extends View {

    private final Paint mPaint;
    private final float mDensity;

    private int mStartValue = 10;
    private int mEndValue = 150;
    private float mPartitionWidth;
    private int mPartitionValue = 5;
    private int mSmallPartitionCount = 5;
    /**
     * With the defaults of a partition of 5 in 5 small parts, each tick is 1 unit, from 10 to 150.
     */
    private int mValue = 50;

    /** 拖动中尺子偏离当前值的距离，不足一小格 */
    private float mMoveX;
    private float mLastX;
    private OnValueChangeListener mListener;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // 41dp per partition by default, or 8.2dp per 1-unit tick.
        mPartitionWidth = 41 * mDensity;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * mDensity);
        mPaint.setStrokeWidth(mDensity);
    }

    /**
     * 当前值分成十位以上（tens，如 70）和个位（units，如 2），两者相加就是当前值。
     */
    public interface OnValueChangeListener {
        void onValueChange(int tens, int units);
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    public void setStartValue(int startValue) {
        mStartValue = startValue;
        invalidate();
    }

    public void setEndValue(int endValue) {
        mEndValue = endValue;
        invalidate();
    }

    public void setPartitionWidthInDP(float partitionWidth) {
        mPartitionWidth = partitionWidth * mDensity;
        invalidate();
    }

    public void setPartitionValue(int partitionValue) {
        mPartitionValue = partitionValue;
        invalidate();
    }

    public void setSmallPartitionCount(int smallPartitionCount) {
        mSmallPartitionCount = smallPartitionCount;
        invalidate();
    }

    /**
     * 设置当前值；值变了就通知监听。
     */
    public void setValue(int value) {
        mMoveX = 0;
        if (value != mValue) {
            mValue = value;
            if (mListener != null) {
                // 72 is reported as 70 and 2.
                mListener.onValueChange(mValue / 10 * 10, mValue % 10);
            }
        }
        invalidate();
    }

    /**
     * 设置起始刻度：尺子从这个值开始，指针指着它。
     */
    public void setOriginValue(int originValue) {
        setValue(originValue);
    }

    /** 一小格的值 */
    private int smallValue() {
        // Integer division, floored at 1: a partition of 10 in 4 parts gives 2, not 2.5.
        return Math.max(1, mPartitionValue / mSmallPartitionCount);
    }

    /** 一小格的宽度（像素） */
    private float smallWidth() {
        // Pixels per tick scale with its share of the partition: 41dp × 1 / 5 = 8.2dp.
        return mPartitionWidth * smallValue() / mPartitionValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (70 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float height = getHeight();
        int step = smallValue();
        float stepWidth = smallWidth();
        mPaint.setColor(Color.parseColor("#99FFFFFF"));
        // Ticks are counted from mStartValue, so a tick is labelled only where v itself is a
        // multiple of the partition value.
        for (int v = mStartValue; v <= mEndValue; v += step) {
            // With value 50, tick 52 and 8.2dp ticks, the tick is drawn 16.4dp right of the
            // pointer, plus the drag leftover.
            float x = centerX + (v - mValue) * stepWidth / step + mMoveX;
            // Ticks more than a partition outside the view are not drawn.
            if (x < -mPartitionWidth || x > getWidth() + mPartitionWidth) {
                continue;
            }
            if (v % mPartitionValue == 0) {
                canvas.drawLine(x, 0, x, height * 0.45f, mPaint);
                canvas.drawText(String.valueOf(v), x, height * 0.8f, mPaint);
            } else {
                canvas.drawLine(x, 0, x, height * 0.25f, mPaint);
            }
        }
        // 指针
        mPaint.setColor(Color.parseColor("#21e8b5"));
        // The pointer is a 2dp wide bar across the centre line.
        canvas.drawRect(centerX - mDensity, 0, centerX + mDensity, height * 0.55f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The new movement is added to the leftover from earlier moves, so slow drags
                // still add up to whole ticks.
                float moveX = mMoveX + event.getX() - mLastX;
                mLastX = event.getX();
                // 尺子向左移动一小格，当前值加一小格
                int steps = (int) (moveX / smallWidth());
                // Dragging right makes moveX positive and lowers the value, which is kept within
                // the start and end values.
                int value = Math.min(mEndValue, Math.max(mStartValue, mValue - steps * smallValue()));
                setValue(value);
                // At a bound, a drag pushing further out drops the leftover so the scale does not
                // creep past the end; otherwise 20dp - 2 × 8.2dp = 3.6dp is carried forward.
                mMoveX = value == mStartValue && moveX > 0 || value == mEndValue && moveX < 0
                        ? 0 : moveX - steps * smallWidth();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停在最近的刻度
                mMoveX = 0;
                invalidate();
                break;
        }
        return true;
    }
}
