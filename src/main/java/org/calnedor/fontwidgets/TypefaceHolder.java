/*
 * Loads Typeface objects from app assets, the device data directory or an absolute path, and
 * caches them by name in one shared instance. Widgets pass their layout attributes to setTypeface,
 * which resolves name, source and style and then calls getTypeface, where the cache is checked
 * before any file is read. setDefaultFont records a name that getTypeface returns for empty names,
 * so views inflated before it runs get Typeface.DEFAULT instead.
 */
package org.calnedor.fontwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.pedja1.fontwidget.lib.R;

import java.io.File;
import java.util.HashMap;

public class TypefaceHolder {

	public static final String LOG_TAG = "FontWidgets:TfaceHolder";

	public enum Source {
		asset, internal, absolute
	}

	/**
	 * Created lazily by getInstance and shared by every widget, so the cache and the default font
	 * are process-wide.
	 */
	private static TypefaceHolder typefaceHolder;

	private String defaultFont = null;

	/**
	 * Keyed by font name alone; the source is not part of the key.
	 */
	private HashMap<String, Typeface> typefaceStore;

	private TypefaceHolder() {
		typefaceStore = new HashMap<>();
	}

	public static TypefaceHolder getInstance() {
		if (typefaceHolder == null) {
			typefaceHolder = new TypefaceHolder();
		}
		return typefaceHolder;
	}

	/**
	 * Creates typeface object using provided parameters if font was not cached
	 * yet and returns it.
	 * 
	 * @param context
	 *            Context for initializing Typeface object. May be null only
	 *            for 'internal' and 'absolute' sources.
	 * @param fontName
	 *            Name of the font file
	 * @param source
	 *            Where to get font from
	 * @return {@link android.graphics.Typeface} object
	 */
	public Typeface getTypeface(Context context, String fontName, Source source) {
		// A null or empty name returns the cached default font when one is set, else
		// Typeface.DEFAULT; nothing is loaded or cached on this path.
		if (TextUtils.isEmpty(fontName)) {
			if(defaultFont!=null){
				return typefaceStore.get(defaultFont);
			}
			Log.w(LOG_TAG, "fontName is null, using default typeface");
			return Typeface.DEFAULT;
		}
		if (source == null) {
			source = Source.asset;
			Logger.w(LOG_TAG,
					"null source passed, assuming 'asset' is the source");
		}

		// Hits return before the source is used, so a name first loaded from one source is
		// returned for any later source too.
		if (typefaceStore.containsKey(fontName)) {
			return typefaceStore.get(fontName);
		}

		Typeface typeface = null;

		switch (source) {
		case asset:
			if (context == null) {
				throw new IllegalArgumentException(
						"Context is null. " +
								"You can only pass null context " +
								"if you use 'internal' or 'absolute' source");
			}
			typeface = Typeface.createFromAsset(context.getApplicationContext()
					.getResources().getAssets(), fontName);
			break;
		case internal:
			// The name is resolved relative to Environment.getDataDirectory(), so a name like
			// "fonts/a.ttf" becomes a file under that directory.
			File fontDir = Environment.getDataDirectory();
			File font = new File(fontDir, fontName);
			typeface = Typeface.createFromFile(font);
			break;
		case absolute:
			typeface = Typeface.createFromFile(new File(fontName));
			break;
		}

		// A null result is not stored, so the next call with that name tries to create it again.
		if (typeface != null) {
			typefaceStore.put(fontName, typeface);
		} else {
			Logger.e(LOG_TAG, "Unable to create typeface");
		}
		return typeface;
	}

	public void setTypeface(TextView textView, AttributeSet attrs) {
		if (textView.isInEditMode()) {
			return;
		}
		TypedArray styled = textView
				.getContext()
				.obtainStyledAttributes(attrs, R.styleable.Typeface);
		String fontName = styled.getString(R.styleable.Typeface_fw_font);
		// 0 maps to asset, 1 to internal and 2 to absolute; -1 (attribute absent) or any other
		// value falls to asset below, set there so getTypeface does not log its null-source
		// warning.
		int sourceInt = styled.getInt(R.styleable.Typeface_fw_source, -1);

		Source source = null;

		switch (sourceInt) {
		case 0:
			source = Source.asset;
			break;
		case 1:
			source = Source.internal;
			break;
		case 2:
			source = Source.absolute;
			break;
		}

		// -1 when the attribute is absent, and passed unchanged to TextView.setTypeface.
		int fontStyle = styled.getInt(R.styleable.Typeface_fw_fontStyle, -1);

		if (source == null) {
			source = Source.asset;
		}

		Typeface tf = getTypeface(textView.getContext(), fontName, source);
		textView.setTypeface(tf, fontStyle);
		// Recycled only after the last read from the array.
		styled.recycle();
	}

	public HashMap<String, Typeface> getTypefaceStore() {
		return typefaceStore;
	}

	public void setDefaultFont(String fontName, Source source, Context context){
		if(fontName==null){
			return;
		}
		defaultFont = fontName;
		if(source==null){
			source = Source.asset;
		}
		// getTypeface caches a successful load itself; this put stores its result under the name
		// again.
		typefaceStore.put(defaultFont, getTypeface(context, fontName, source));
	}

	public String getDefaultFont() {
		return defaultFont;
	}
}
