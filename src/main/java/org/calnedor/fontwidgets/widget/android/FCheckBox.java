/*
 * CheckBox whose label font is set from its layout attributes by the shared TypefaceHolder, or
 * later by name through the two setters.
 */
package org.calnedor.fontwidgets.widget.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import org.calnedor.fontwidgets.TypefaceHolder;

public class FCheckBox extends CheckBox {

	/**
	 * Runs after super, so the attribute font replaces any typeface the base constructor applied
	 * from style.
	 */
	public FCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FCheckBox(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypefaceHolder.getInstance().setTypeface(this, attrs);
	}

	public FCheckBox(Context context) {
		super(context);
	}

	/**
	 * In the layout editor this returns without loading any file, leaving the current font.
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
	 * The name is interpreted by the source: an asset path, a path under the data directory, or a
	 * full file path.
	 */
	public void setTypeface(String fontName, TypefaceHolder.Source source) {
		if (isInEditMode()) {
			return;
		}
		setTypeface(TypefaceHolder.getInstance().getTypeface(getContext(), fontName,
						source));
	}
}
