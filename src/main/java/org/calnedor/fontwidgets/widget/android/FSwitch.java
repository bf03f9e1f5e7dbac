/*
 * Switch whose text font is loaded by TypefaceHolder from its layout attributes or from a name
 * given to either setter.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FSwitch extends Switch {

	public FSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * Needs API 21 for the four-argument super constructor.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FSwitch(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * No attributes, so nothing is applied until a setter runs.
	 */
	public FSwitch(Context context) {
		super(context);
	}

	public void setTypeface(String fontName) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(
				TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						TypefaceHolder.Source.asset));
	}

	/**
	 * Skipped in the layout editor; elsewhere the typeface for the name and source replaces the
	 * current one.
	 */
	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}

}
