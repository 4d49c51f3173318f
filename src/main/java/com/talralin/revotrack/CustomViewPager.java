/*
 * A ViewPager whose paging by touch can be switched on and off at runtime through setSwipeable.
 * When it is off, both touch handling and interception return false, so drags never move between
 * pages.
 */
package com.talralin.revotrack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private static final String TAG = "CustomViewPager";

    private boolean swipeable;
    private int leftSwipeableWidth;
    private int rightSwipeableWidth;

    /**
     * When built from code, swipeable keeps its field default of false, so paging by touch starts
     * disabled; only the XML constructor enables it.
     */
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        swipeable = true;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return !this.swipeable ? false : super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // When not swipeable, a drag over the pages' children is left to them as well.
        return this.swipeable && super.onInterceptTouchEvent(event);
    }

    public void setSwipeable(final boolean swipeable) {
        this.swipeable = swipeable;
    }
}
