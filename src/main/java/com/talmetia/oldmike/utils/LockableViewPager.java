/*
 * A ViewPager whose swipe paging is switched off while it is locked, because both touch hooks
 * return false instead of running ViewPager's drag handling; page changes made from code are
 * unaffected.
 */
package com.talmetia.oldmike.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {
    /**
     * Defaults to unlocked and is checked on every touch event.
     */
    private boolean lock;

    public LockableViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public LockableViewPager(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLocked()) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isLocked()) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    public void lock() {
        this.lock = true;
    }

    public void unlock() {
        this.lock = false;
    }

    public boolean isLocked() {
        return lock;
    }
}
