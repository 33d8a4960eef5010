package com.talrozo.lunar.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 翻页容器：支持库的 ViewPager，取 PagerAdapter，翻页时通知自己的 OnPageChangeListener。
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 翻页监听：onPageScrolled、onPageSelected、onPageScrollStateChanged，
     * 经 setOnPageChangeListener 设置。
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
