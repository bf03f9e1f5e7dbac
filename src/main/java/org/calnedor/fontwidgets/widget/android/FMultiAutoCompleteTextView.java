/*
 * MultiAutoCompleteTextView whose font is resolved by the shared TypefaceHolder from its layout
 * attributes or from a name set in code. Constructors with attributes apply the font after super;
 * the Context-only one does not.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

	public FMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FMultiAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * The four-argument super constructor exists only from API 21, so this one may only be called
	 * there.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FMultiAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FMultiAutoCompleteTextView(Context context) {
		super(context);
	}

	/**
	 * Loads from app assets; an empty name gives the default font, or Typeface.DEFAULT when none
	 * is set.
	 */
	public void setTypeface(String fontName) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(
				TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						TypefaceHolder.Source.asset));
	}

	/**
	 * Nothing is loaded in the layout editor, so previews keep the base font.
	 */
	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}
}
