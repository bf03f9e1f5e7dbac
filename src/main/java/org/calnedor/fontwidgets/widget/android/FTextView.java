/*
 * TextView whose font is loaded by the shared TypefaceHolder from the fw_ layout attributes, or
 * from a name passed to either setter.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FTextView extends TextView {

    public FTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	TypefaceHolder.getInstance().setTypeface(this, attrs);
    }

    public FTextView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	TypefaceHolder.getInstance().setTypeface(this, attrs);
    }

    /**
     * Calls the API 21 four-argument super constructor, so it must only run on such devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
	super(context, attrs, defStyle, defStyleRes);
	TypefaceHolder.getInstance().setTypeface(this, attrs);
    }

    /**
     * No attributes here, so the base class font stays until a setter is used.
     */
    public FTextView(Context context) {
	super(context);
    }

    /**
     * Returns in the layout editor without loading; otherwise loads the named font from assets,
     * reusing a cached one.
     */
    public void setTypeface(String fontName) {
	if (this.isInEditMode()) {
	    return;
	}
	setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName, TypefaceHolder.Source.asset));
    }

    /**
     * A null source is treated as asset inside getTypeface.
     */
    public void setTypeface(String fontName, TypefaceHolder.Source source) {
	if (this.isInEditMode()) {
	    return;
	}
	setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName, source));
    }

}
