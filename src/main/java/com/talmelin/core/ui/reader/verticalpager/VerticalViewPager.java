package com.talmelin.core.ui.reader.verticalpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically: each page is moved from the horizontal slot to the vertical
 * one, and touches are handed to the pager with x and y swapped. Paging by touch can be turned off.
 */
public class VerticalViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, VerticalViewPager::transformPage);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Cancels the horizontal slide and shifts the page by position heights: the page at position 1
     * sits one full height below.
     */
    private static void transformPage(@NonNull View page, float position) {
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(position * page.getHeight());
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /**
     * Changes the event in place, scaling each axis to the other's size. On a 1000x2000 view,
     * y=500 becomes x=250, and x=250 becomes y=500.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth(), height = getHeight();
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, every touch goes to the pages.
        if (!pagingEnabled) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // A second swap restores the original coordinates, since the same event goes on to the
        // children when not intercepted.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(swapXY(event));
    }
}
