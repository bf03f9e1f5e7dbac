/*
 * A TextView that passes its construction attributes, each text change, each setMaxLines call and
 * each draw to static Threed hooks. Each hook runs after the matching superclass call, except in
 * onDraw, where it runs first.
 */
package com.torverix.threed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 对 TextView 的 viewMore 的关键逻辑进行了封装，
 * 直接代替 TextView 使用，并额外设置一些即可拥有展开全文的功能
 */
public class MoreTextView extends androidx.appcompat.widget.AppCompatTextView {

    public MoreTextView(Context context) {
        // The one- and two-argument constructors chain to the three-argument one, so Threed.init
        // runs exactly once per instance.
        this(context, null);
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Threed.init(this, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Threed.onTextChanged(this, text);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Runs after super, so the new limit is already in effect on the view when Threed sees it.
        Threed.setMaxLines(this, maxlines);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before super.onDraw, so any change it makes to this view is used in the drawing of
        // the same frame.
        Threed.onDraw(this); // 如何展开
        super.onDraw(canvas);
    }
}
