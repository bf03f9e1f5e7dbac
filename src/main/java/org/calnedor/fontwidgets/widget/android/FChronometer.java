/*
 * Chronometer whose displayed time text uses a font loaded by TypefaceHolder, taken from layout
 * attributes or a name given in code.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Chronometer;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FChronometer extends Chronometer {

	/**
	 * The attribute font is applied after super, overriding any typeface the base constructor set.
	 */
	public FChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FChronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FChronometer(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FChronometer(Context context) {
		super(context);
	}

	/**
	 * Uses the asset source; the typeface comes from the shared cache when the name was loaded
	 * before.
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
	 * Returns early in the layout editor, so previews show the default font.
	 */
	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}

}
