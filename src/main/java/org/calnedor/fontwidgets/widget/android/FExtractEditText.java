/*
 * ExtractEditText from the input-method framework whose font is set from layout attributes by
 * TypefaceHolder, or later by name through the setters.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.os.Build;
import android.util.AttributeSet;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FExtractEditText extends ExtractEditText {
	public FExtractEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FExtractEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * Depends on the API 21 four-argument super constructor, so callers must be on such a device.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FExtractEditText(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	/**
	 * Built without attributes, so no font is applied here.
	 */
	public FExtractEditText(Context context) {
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
	 * Returns early in the layout editor; otherwise the named font from the given source replaces
	 * the current one.
	 */
	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}
}
