/*
 * TextClock whose displayed time uses a font from TypefaceHolder, taken from layout attributes at
 * inflation or from a name given later.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextClock;

import org.calnedor.fontwidgets.TypefaceHolder;

/**
 * TextClock exists only from API 17, so this class may only be used on such devices.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class FTextClock extends TextClock {

	public FTextClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FTextClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * The four-argument super constructor further requires API 21.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FTextClock(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * Without attributes, no font is applied at construction.
	 */
	public FTextClock(Context context) {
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
	 * Empty names give the default font, or Typeface.DEFAULT when none was set.
	 */
	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}

}
