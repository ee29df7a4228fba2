/*
 * A ViewPager whose paging by touch can be switched off, either by a fixed flag or per event
 * through a callback. When a callback is set, it decides alone and the flag is ignored; without
 * one, the flag decides. Both onInterceptTouchEvent and onTouchEvent apply the same check, so the
 * callback may be asked about the same event twice.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeViewPager extends ViewPager{

    public boolean swipeEnabled = true;
    public SwipeEnabledCallback swipeCallback;

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SwipeViewPager(Context context) {
        super(context);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setSwipeEnabledCallback(SwipeEnabledCallback callback) {
        this.swipeCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean swipeAllowed;

        if(swipeCallback != null) {
            swipeAllowed = swipeCallback.swipeEnabled(event);
            if(swipeAllowed) {
                return super.onInterceptTouchEvent(event);
            } else {
                // Not intercepting lets the event go on to child views instead of starting a page
                // drag.
                return false;
            }
        } else {
            if (this.swipeEnabled) {
                return super.onInterceptTouchEvent(event);
            }

            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean swipeAllowed;

        if(swipeCallback != null) {
            swipeAllowed = swipeCallback.swipeEnabled(event);
            if(swipeAllowed) {
                return super.onTouchEvent(event);
            } else {
                // Returning false declines the event, and declining a down event means the pager
                // gets no further events of that gesture.
                return false;
            }
        } else {
            if (this.swipeEnabled) {
                return super.onTouchEvent(event);
            }

            return false;
        }
    }

    public interface SwipeEnabledCallback {
        boolean swipeEnabled(MotionEvent ev);
    }

}
