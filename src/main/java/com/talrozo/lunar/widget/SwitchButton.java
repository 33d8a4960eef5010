/*
 * Draws a pill-shaped switch whose look depends only on isChecked(). Making the view clickable
 * lets CompoundButton flip the checked state on each click.
 */
package com.talrozo.lunar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关：点一下切换。开时滑块在右、底色为 tintColor，关时滑块在左、底色为灰色。
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint;
    private final RectF mRectF;
    private final float mDensity;
    private int mTintColor = Color.parseColor("#21e8b5");

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectF = new RectF();
        // Clickable, so a click reaches CompoundButton's toggle.
        setClickable(true);
    }

    public void setTintColor(int tintColor) {
        mTintColor = tintColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is 50 by 30dp unless the parent requires another size.
        setMeasuredDimension(resolveSize((int) (50 * mDensity), widthMeasureSpec),
                resolveSize((int) (30 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // A corner radius of half the height gives fully round ends.
        float radius = height / 2;
        // 底
        mPaint.setColor(isChecked() ? mTintColor : Color.parseColor("#66FFFFFF"));
        mRectF.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        // 滑块
        mPaint.setColor(Color.WHITE);
        // The knob centre sits one radius in from the right edge when checked, or from the left
        // edge when not.
        float cx = isChecked() ? getWidth() - radius : radius;
        // The knob is 2dp smaller than the track's half-height, leaving a ring of track colour
        // around it.
        canvas.drawCircle(cx, radius, radius - 2 * mDensity, mPaint);
    }
}
