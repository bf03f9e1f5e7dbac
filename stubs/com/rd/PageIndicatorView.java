// Stand-in for the PageIndicatorView library (com.rd), which is not served: a row of grey dots, the
// selected one black. Only the members this app calls.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int selected;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = count;
        if (selected >= count) selected = Math.max(0, count - 1);
        requestLayout();
        invalidate();
    }

    public void setSelected(int position) {
        if (position < 0 || position >= count) return;
        selected = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws plain filled dots in fixed black and grey, whereas the library's indicator takes its
     * dot colours from settings.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius * 4;
        float left = (getWidth() - count * step) / 2 + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            canvas.drawCircle(left + i * step, y, radius, paint);
        }
    }
}
