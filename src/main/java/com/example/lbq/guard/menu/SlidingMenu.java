/*
 * Slides a side menu in and out by scrolling, sideways, a single child that holds the menu and the
 * content next to each other. The menu is sized to the screen width minus 80dp and the content to
 * the full screen width. The first layout scrolls past the menu so only the content shows.
 * openMenu and closeMenu then animate between the two ends.
 */
package com.example.lbq.guard.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class SlidingMenu extends HorizontalScrollView {
    private int mScreenWidth;
    private int mMenuWidth;
    private boolean once;
    private boolean firstLayout = true;
    private boolean isOpen;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // On a screen 1080 pixels wide at density 3, 80dp is 240 px, so the menu is 840 px wide.
        int menuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
        mMenuWidth = mScreenWidth - menuRightPadding;
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths are set only on the first measure. The child must be a ViewGroup whose first two
        // children are the menu and the content.
        if (!once) {
            ViewGroup wrapper = (ViewGroup) getChildAt(0);
            View menu = wrapper.getChildAt(0);
            View content = wrapper.getChildAt(1);
            menu.getLayoutParams().width = mMenuWidth;
            content.getLayoutParams().width = mScreenWidth;
            once = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (firstLayout) {
            // Scrolling by the menu width on the first layout leaves the menu off screen to the
            // left.
            scrollTo(mMenuWidth, 0);
            firstLayout = false;
        }
    }

    public void openMenu() {
        smoothScrollTo(0, 0);
        isOpen = true;
    }

    public void closeMenu() {
        smoothScrollTo(mMenuWidth, 0);
        isOpen = false;
    }

    public void toggle() {
        // isOpen changes only through openMenu and closeMenu, not when the user drags the view.
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }
}
