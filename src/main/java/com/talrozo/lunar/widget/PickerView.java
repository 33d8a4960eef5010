/*
 * Draws a looping list of strings around a centre line. onTouchEvent turns vertical drags into an
 * offset, mMoveLen, and changes the selected index each time that offset passes half a row,
 * wrapping at both ends. onDraw paints three rows on each side of the selection at positions
 * shifted by the offset. Text shrinks and fades with distance from the centre. On release the
 * offset snaps back to zero and the listener receives the selected text.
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

import java.util.List;

/**
 * 循环的文字选择器：上下拖动换项，选中项居中放大，松手时回调 onSelectListener。
 * 文字颜色取 XML 的 android:textColor，默认白色。
 */
public class PickerView extends View {

    /** 中线上下各画几项 */
    private static final int SIDE_ITEMS = 3;

    private final Paint mPaint;
    private final int mTextColor;
    private final float mItemHeight;
    private final float mMaxTextSize;
    private final float mMinTextSize;

    private List<String> mDataList;
    private int mCurrentSelected;
    /** 拖动中选中项偏离中线的距离 */
    private float mMoveLen;
    private float mLastDownY;
    private onSelectListener mSelectListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        mTextColor = a.getColor(0, Color.WHITE);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // Rows are 40dp apart, so the default height from onMeasure is 7 rows, 280dp.
        mItemHeight = 40 * density;
        mMaxTextSize = 30 * density;
        mMinTextSize = 15 * density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mTextColor);
    }

    public interface onSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * 设置数据，选中中间一项。
     */
    public void setData(List<String> datas) {
        mDataList = datas;
        // Five items select index 2; an empty list selects 0, and drawing and touch then do
        // nothing.
        mCurrentSelected = datas.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * 选中与 item 相同的一项；选中项变了就回调。没有这一项时不变。
     */
    public void setSelected(String item) {
        // setData must be called first, as indexOf is called on the list directly.
        int index = mDataList.indexOf(item);
        if (index >= 0 && index != mCurrentSelected) {
            mCurrentSelected = index;
            // The listener runs only when the selection actually changes here.
            performSelect();
        }
        invalidate();
    }

    private void performSelect() {
        if (mSelectListener != null) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * (SIDE_ITEMS * 2 + 1)), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList == null || mDataList.isEmpty()) {
            return;
        }
        int size = mDataList.size();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = -SIDE_ITEMS; i <= SIDE_ITEMS; i++) {
            // Row i sits i rows from the centre, moved with the finger by the current drag offset.
            float y = centerY + i * mItemHeight + mMoveLen;
            // 离中线越远字越小越淡
            float scale = 1 - Math.min(1f, Math.abs(y - centerY) / (mItemHeight * SIDE_ITEMS));
            // scale falls from 1 at the centre to 0 at three rows: one row away gives 1 - 40/120 ≈
            // 0.67, squared ≈ 0.44, so about 21.7dp text and alpha about 146.
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale * scale);
            mPaint.setAlpha((int) (60 + 195 * scale * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // The double modulo keeps negative offsets in range: selection 0, i = -2 and 5 items
            // give index 3.
            int index = ((mCurrentSelected + i) % size + size) % size;
            // Shifting by half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(mDataList.get(index), centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList == null || mDataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int size = mDataList.size();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                if (getParent() != null) {
                    // Keeps an enclosing scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // 越过半项就换到上一项或下一项
                while (mMoveLen > mItemHeight / 2) {
                    // Dragging down over half a row brings the previous item to the centre: an
                    // offset of 25dp becomes -15dp, and index 0 wraps to the last item.
                    mMoveLen -= mItemHeight;
                    mCurrentSelected = (mCurrentSelected - 1 + size) % size;
                }
                while (mMoveLen < -mItemHeight / 2) {
                    mMoveLen += mItemHeight;
                    mCurrentSelected = (mCurrentSelected + 1) % size;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停在最近的一项
                mMoveLen = 0;
                invalidate();
                // Fires on every release or cancel, even if the selection did not change.
                performSelect();
                break;
        }
        // Consuming the down event is what makes the later move and up events arrive here.
        return true;
    }
}
