/*
 * AutoCompleteTextView whose font comes from the fw_ layout attributes through the shared
 * TypefaceHolder, with setters to change it later by name. Each constructor that receives
 * attributes applies them after super; the Context-only one applies nothing.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FAutoCompleteTextView extends AutoCompleteTextView {
	public FAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * The four-argument super constructor exists only from API 21, so callers must be on such a
	 * device.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FAutoCompleteTextView(Context context) {
		super(context);
	}

	/**
	 * Skipped in layout preview; otherwise loads from app assets, and an empty name yields the
	 * default font or Typeface.DEFAULT.
	 */
	public void setTypeface(String fontName) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(
				TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						TypefaceHolder.Source.asset));
	}

	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}
}
