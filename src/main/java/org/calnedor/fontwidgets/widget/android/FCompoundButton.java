/*
 * CompoundButton that applies the fw_ font attributes through TypefaceHolder when built with
 * attributes, and can be given a font by name afterwards.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FCompoundButton extends CompoundButton {

	public FCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FCompoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * Calls the API 21 four-argument super constructor, so it must only run on such devices.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FCompoundButton(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * No attributes, so no font is applied at construction.
	 */
	public FCompoundButton(Context context) {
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
	 * A null source falls back to asset inside getTypeface; the resulting typeface is passed to
	 * the inherited TextView setter.
	 */
	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}
	
}
