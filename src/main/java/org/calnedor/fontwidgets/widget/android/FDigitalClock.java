/*
 * DigitalClock whose time text uses a font from TypefaceHolder, applied from layout attributes in
 * the two-argument constructor or by name through the setters.
 */
package org.calnedor.fontwidgets.widget.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FDigitalClock extends DigitalClock {

	public FDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FDigitalClock(Context context) {
		super(context);
	}

	/**
	 * Loads from assets and skips work in the layout editor; empty names yield the default font or
	 * Typeface.DEFAULT.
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
