package com.talmetia.oldmike.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * expand shows a view (VISIBLE at once, then unfolding from its top edge); collapse hides it
 * (GONE at once), which does nothing to a view that is already gone.
 */
public class AnimationExpandCollapse {

    public static void expand(View v) {
        v.setVisibility(View.VISIBLE);
        ScaleAnimation unfold = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        unfold.setDuration(200);
        v.startAnimation(unfold);
    }

    public static void collapse(View v) {
        v.setVisibility(View.GONE);
    }
}
