/*
 * CheckedTextView whose font is resolved by TypefaceHolder from the fw_ attributes at inflation,
 * or from a name passed to either setter.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FCheckedTextView extends CheckedTextView {

	public FCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * Needs API 21 for the four-argument super constructor; on older devices only the other
	 * constructors are usable.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FCheckedTextView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * Without attributes no font is applied here.
	 */
	public FCheckedTextView(Context context) {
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
	 * Empty names give the default font set on TypefaceHolder, or Typeface.DEFAULT if none was
	 * set.
	 */
	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}

}
