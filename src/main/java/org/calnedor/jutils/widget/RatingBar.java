package org.calnedor.jutils.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform RatingBar, usable by this class name in layouts.
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
