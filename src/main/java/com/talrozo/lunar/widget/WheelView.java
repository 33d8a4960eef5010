/*
 * Draws a vertical wheel of labels from a NumericWheelAdapter. The selected item is on the centre
 * line, between two divider lines. Drags go through scroll(), which keeps a pixel offset and calls
 * setCurrentItem each time the offset passes half a row. Change listeners are therefore told
 * during the drag, once per row. Scroll listeners are told when a drag starts and when it ends. A
 * non-cyclic wheel stops at its first and last items, while a cyclic one wraps by modulo.
 */
package com.talrozo.lunar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动换项，松手停在最近的一项。
 * 当前项改变时通知 OnWheelChangedListener，开始、结束拖动时通知 OnWheelScrollListener。
 * 文字颜色取 XML 的 android:textColor，默认黑色。
 */
public class WheelView extends View {

    /** 可见的项数 */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint mPaint;
    private final int mTextColor;
    private final float mItemHeight;

    private NumericWheelAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;

    /** 拖动中当前项偏离中线的距离 */
    private float mScrollOffset;
    private float mLastY;

    /**
     * Listeners are called in the order added; there is no way to remove one.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        mTextColor = a.getColor(0, Color.BLACK);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = 40 * density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(22 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        // Resets to the first item without telling change listeners.
        mCurrentItem = 0;
        mScrollOffset = 0;
        // requestLayout is needed because measurement depends on the adapter being set.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 设置当前项；循环时下标按项数取模，否则超出范围的下标被忽略。项变了就通知监听。
     */
    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        if (mCyclic) {
            // Cyclic wrap: with 12 items, -1 becomes 11 and 12 becomes 0.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            // Out-of-range indexes on a non-cyclic wheel are ignored without a redraw.
            return;
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                // Listeners receive the old and the new index.
                listener.onChanged(this, old, mCurrentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is 5 rows of 40dp, 200dp.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // 中间选中项上下的两条线
        mPaint.setColor(mTextColor);
        mPaint.setAlpha(80);
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // This offset puts the middle of the text on the row's y.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // half is 3, one row more than the 2 visible on each side, so a row sliding in during a
        // drag is already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * mItemHeight + mScrollOffset;
            // 离中线越远越淡
            float distance = Math.min(1f, Math.abs(y - centerY) / (mItemHeight * (VISIBLE_ITEMS / 2f)));
            mPaint.setAlpha((int) (255 * (1 - 0.8f * distance)));
            canvas.drawText(mAdapter.getItem(index), centerX, y + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Told on every down event, before any move.
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scroll(event.getY() - mLastY);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停在最近的一项
                mScrollOffset = 0;
                invalidate();
                // No change event here: any change already reached the listeners during the moves.
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                break;
        }
        return true;
    }

    /**
     * 向下拖动 dy 像素（负数向上）；越过半项就换到上一项或下一项。
     */
    private void scroll(float dy) {
        int count = mAdapter.getItemsCount();
        mScrollOffset += dy;
        while (mScrollOffset > mItemHeight / 2) {
            // At the first item of a non-cyclic wheel the offset is held at half a row, so the
            // wheel cannot be pulled past its top.
            if (!mCyclic && mCurrentItem == 0) {
                mScrollOffset = mItemHeight / 2;
                break;
            }
            mScrollOffset -= mItemHeight;
            // Each crossing moves one row and notifies change listeners; a fast 90dp drag crosses
            // twice in one call.
            setCurrentItem(mCurrentItem - 1);
        }
        while (mScrollOffset < -mItemHeight / 2) {
            // The same stop at the last item, for upward drags.
            if (!mCyclic && mCurrentItem == count - 1) {
                mScrollOffset = -mItemHeight / 2;
                break;
            }
            mScrollOffset += mItemHeight;
            setCurrentItem(mCurrentItem + 1);
        }
        invalidate();
    }
}
