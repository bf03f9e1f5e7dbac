/*
 * RadioButton whose label font comes from TypefaceHolder, read from the fw_ attributes at
 * inflation or passed by name in code.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FRadioButton extends RadioButton {

	/**
	 * The attribute font is applied after super and so overrides any typeface from the base style.
	 */
	public FRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FRadioButton(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * No AttributeSet, so the font is only changed through a setter.
	 */
	public FRadioButton(Context context) {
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
	 * A null source is handled as asset by getTypeface; cached names are returned without reading
	 * a file.
	 */
	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}

}
