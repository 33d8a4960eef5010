/*
 * Lays a menu and a content panel side by side in one horizontal scroll. The scroll offset alone
 * shows the state: mMenuWidth means closed and 0 means open. onMeasure sets both panel widths from
 * the view width. onLayout restores the offset for isOpen after each layout change. Releasing a
 * drag snaps to whichever state is nearer.
 */
package com.talrozo.lunar.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单：唯一的子 View 是横向的 LinearLayout，第一个孩子是菜单，第二个是内容。
 * 菜单宽为本 View 宽度减 80dp，内容与本 View 同宽；开始时菜单收起。
 * 横向拖动后松手，拉出过半就打开，否则收起。
 */
public class SlidingMenu extends HorizontalScrollView {

    /** 菜单打开时内容露出的宽度 */
    private final int mMenuRightPadding;
    private int mMenuWidth;
    private boolean isOpen;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenuRightPadding = (int) (80 * getResources().getDisplayMetrics().density);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Expects one ViewGroup child that has the menu and content as its first two children.
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        View menu = wrapper.getChildAt(0);
        View content = wrapper.getChildAt(1);
        // On a 360dp wide view the menu is 280dp, leaving 80dp of content visible when open.
        mMenuWidth = width - mMenuRightPadding;
        menu.getLayoutParams().width = mMenuWidth;
        content.getLayoutParams().width = width;
        // The widths are written before super measures, so the row is measured with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Only on changed layouts, so later layout passes do not undo a drag or an animation
            // in progress.
            scrollTo(isOpen ? 0 : mMenuWidth, 0);
        }
    }

    /** 菜单只随手指和 openMenu/closeMenu 滑动：子 View 得到焦点时不滚动（否则首次布局时菜单里的列表得焦点会把菜单拉开） */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // With a 280dp menu, releasing at scrollX 100dp (under half) opens it.
            if (getScrollX() > mMenuWidth / 2) {
                closeMenu();
            } else {
                openMenu();
            }
            // Returning without super means the scroll view's own fling on release never runs.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void openMenu() {
        isOpen = true;
        smoothScrollTo(0, 0);
    }

    public void closeMenu() {
        isOpen = false;
        smoothScrollTo(mMenuWidth, 0);
    }

    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }
}
