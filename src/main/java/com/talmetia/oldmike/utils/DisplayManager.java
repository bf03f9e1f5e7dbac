/*
 * The width is read once, when constructed; convertDpToPixel multiplies dp by the context's
 * density, so 10 dp at density 2.0 gives 20 px.
 */
package com.talmetia.oldmike.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen size in pixels and dp conversion.
 */
public class DisplayManager {
    public int screenWidth;

    public DisplayManager() {
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
