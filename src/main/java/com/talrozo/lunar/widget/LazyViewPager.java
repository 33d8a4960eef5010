/*
 * Wraps any adapter so that only the page the pager stops on is built by it. Every other page held
 * by the ViewPager stays an empty FrameLayout. After each update pass, finishUpdate posts a check
 * that asks the wrapped adapter to build the current page into its frame. The returned object is
 * stored as the frame's tag, which later tells destroyItem and the rebuild step that the frame has
 * content. `built` remembers which position was built last.
 */
package com.talrozo.lunar.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 翻页容器：支持库的 ViewPager，取 PagerAdapter，翻页时通知自己的 OnPageChangeListener。
 * 懒加载：ViewPager 预先建好的相邻页先是空的，只有停在的那一页才交给 PagerAdapter 建出来
 * （SceneCardActivity 建一页就放该卡片的音乐、发灯光）。
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // getAdapter() returns this wrapper, not the adapter passed in; a null adapter is passed
        // through unwrapped so the pager can still be cleared.
        super.setAdapter(adapter == null ? null : new LazyAdapter(adapter));
    }

    /**
     * 翻页监听：onPageScrolled、onPageSelected、onPageScrollStateChanged，
     * 经 setOnPageChangeListener 设置。
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /** 每页是一个空的 FrameLayout，停在该页后（post，setCurrentItem 之后）才建出内容；翻回已建过的页时重建。 */
    private class LazyAdapter extends PagerAdapter {
        private final PagerAdapter adapter;
        /**
         * Frames currently held by the pager, by position; finishUpdate looks the current page up
         * here.
         */
        private final SparseArray<FrameLayout> pages = new SparseArray<FrameLayout>();
        /**
         * Starts at -1 so the first page settled on is always built.
         */
        private int built = -1;

        LazyAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The frame itself is the page key, which is why isViewFromObject can compare by
            // identity.
            FrameLayout page = new FrameLayout(getContext());
            pages.put(position, page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FrameLayout page = (FrameLayout) object;
            // Only frames that were built have a tag; the wrapped adapter removes its content from
            // the frame it was given as container.
            if (page.getTag() != null) {
                adapter.destroyItem(page, position, page.getTag());
            }
            pages.remove(position);
            container.removeView(page);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Posted so the check runs after the pager has finished this pass and getCurrentItem()
            // reflects the settled page.
            post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout page = pages.get(getCurrentItem());
                    // Build when the frame is empty, or rebuild when another position was built
                    // since; for example, after building 1 and then 2, returning to 1 recreates
                    // its content. The adapter check drops a run queued before setAdapter replaced
                    // this wrapper.
                    if (getAdapter() == LazyAdapter.this && page != null && (page.getTag() == null || built != getCurrentItem())) {
                        if (page.getTag() != null) {
                            adapter.destroyItem(page, getCurrentItem(), page.getTag());
                        }
                        built = getCurrentItem();
                        page.setTag(adapter.instantiateItem(page, built));
                    }
                }
            });
        }
    }
}
