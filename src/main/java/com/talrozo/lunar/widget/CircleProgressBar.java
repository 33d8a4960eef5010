/*
 * Draws a circular progress ring: a filled dot at top centre, a translucent full ring, then an arc
 * in the current colour covering progress out of max, starting at twelve o'clock and running
 * clockwise. setProgress stores its value and redraws through invalidate on the UI thread, while
 * setProgressNotInUiThread and setColor use postInvalidate for calls from other threads.
 */
package com.talrozo.lunar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条
 */
public class CircleProgressBar extends View {

    private final static String TAG = "CircleProgressBar";

    private final int mCircleLineStrokeWidth = 4;

    private final Paint mPaint;
    private final Context mContext;
    private final RectF mRectF;

    private int mMaxProgress = 100;

    private int mProgress = 30;

    private Canvas canvas;
    public CircleProgressBar(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        mRectF = new RectF();
        mPaint = new Paint();

    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        this.canvas = canvas;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Shrinks to the shorter side so the arc stays a circle; a 200 by 300 view draws in its
        // top-left 200 by 200.
        if (viewWidth != viewHeight) {
            int min = Math.min(viewWidth, viewHeight);
            viewWidth = min;
            viewHeight = min;
        }
        // 先画顶部圆点
        mPaint.setAntiAlias(true); // 设置画笔为抗锯齿
        // One Paint serves all three shapes, so its style and colour are set again before each.
        // The int field color stays 0, fully transparent, until setColor runs.
        mPaint.setColor(getColor()); // 设置画笔颜色
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(viewWidth/2,9, 10, mPaint);
        // 再画灰色背景进度条
        mPaint.setAntiAlias(true); // 设置画笔为抗锯齿
        mPaint.setColor(Color.parseColor("#40FFFFFF")); // 设置画笔颜色
        canvas.drawColor(Color.TRANSPARENT); // 透明背景
        mPaint.setStrokeWidth(mCircleLineStrokeWidth); // 线宽
        mPaint.setStyle(Paint.Style.STROKE);

        // An 8 px inset keeps the 4 px stroke, which is centred on the path, inside the view.
        mRectF.left = 8;
        mRectF.top = 8;
        mRectF.right = viewWidth - 8; // 设置矩形的宽度
        mRectF.bottom = viewHeight - 8; // 设置矩形的高度

        canvas.drawArc(mRectF, -90, 360, false, mPaint); // 画背景圆环
        // 进度更改
        color = getColor();
        mPaint.setColor(color);
        // The float casts avoid integer division: progress 30 of max 100 gives a sweep of 108
        // degrees, where int math would give 0.
        canvas.drawArc(mRectF, -90, 360 * ((float)mProgress/(float)mMaxProgress), false, mPaint); // 根据进度画圆弧


    }

    public int getMaxProgress(){
        return mMaxProgress;
    }
    /**
     * No redraw is requested here, so a new maximum shows only at the next invalidation.
     */
    public void setMaxProgress(int mMaxProgress){
        this.mMaxProgress = mMaxProgress;
    }
    public void setProgress(int mProgress){
        this.mProgress = mProgress;
        invalidate();
    }
    public void setProgressNotInUiThread(int mProgress){
        this.mProgress = mProgress;
        this.postInvalidate();
    }

    public String getmTxtHint2() {
        return mTxtHint2;
    }

    public void setmTxtHint2(String mTxtHint2) {
        this.mTxtHint2 = mTxtHint2;
    }

    private String mTxtHint2;
    private int color;
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as an
     * unknown colour name.
     */
    public void setColor(String color){
        this.color = Color.parseColor(color);
        this.postInvalidate();
    }
    public int getColor(){
        return color;
    }
}
