/*
 * A TabLayout that ignores touches while it is locked. Both touch hooks return false instead of
 * reaching TabLayout's own handling, so tabs cannot be tapped or scrolled by touch, but selecting
 * tabs from code still works.
 */
package com.talmetia.oldmike.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.tabs.TabLayout;

public class LockableTabLayout extends TabLayout {
    /**
     * Starts false and is changed only by lock and unlock.
     */
    private boolean lock;

    public LockableTabLayout(Context context) {
        super(context);
    }

    public LockableTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
