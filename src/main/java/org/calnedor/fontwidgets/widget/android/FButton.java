/*
 * Button that reads fw_font, fw_source and fw_fontStyle through TypefaceHolder when inflated with
 * attributes, and offers name-based setters for code.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FButton extends Button {

	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FButton(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * No AttributeSet here, so the font stays whatever the base class chose until a setter is
	 * called.
	 */
	public FButton(Context context) {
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
	 * A null source is treated as asset by getTypeface; a loaded typeface is cached, so repeated
	 * calls with the same name reuse it.
	 */
	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}

}
