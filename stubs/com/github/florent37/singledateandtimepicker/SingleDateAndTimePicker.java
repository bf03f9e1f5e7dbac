// Stand-in for SingleDateAndTimePicker (com.github.florent37), which is not served: instead of a
// wheel, the picked time between a back and a forward arrow; each tap moves it one step.
// Only the members this app calls.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SingleDateAndTimePicker extends LinearLayout {

    private static final long MINUTE = 60 * 1000L;

    private final TextView tvDate;
    private DateFormat formatter = new SimpleDateFormat("EEE d MMM HH:mm");
    private int stepMinutes = 1;
    private long time;

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        TextView back = arrow(context, "‹", -1);
        tvDate = new TextView(context);
        tvDate.setGravity(Gravity.CENTER);
        addView(back);
        addView(tvDate);
        addView(arrow(context, "›", 1));
        time = roundUp(System.currentTimeMillis());
        show();
    }

    private TextView arrow(Context context, String text, final int direction) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setPadding(32, 0, 32, 0);
        arrow.setOnClickListener(v -> {
            time += direction * stepMinutes * MINUTE;
            show();
        });
        return arrow;
    }

    /** The first step boundary at or after millis. */
    private long roundUp(long millis) {
        long step = stepMinutes * MINUTE;
        return (millis + step - 1) / step * step;
    }

    private void show() {
        tvDate.setText(formatter.format(new Date(time)));
    }

    public void setDayFormatter(SimpleDateFormat formatter) {
        this.formatter = formatter;
        show();
    }

    public void setStepMinutes(int stepMinutes) {
        this.stepMinutes = Math.max(1, stepMinutes);
        time = roundUp(time);
        show();
    }

    /** This flat stand-in has no wheel to curve. */
    public void setCurved(boolean curved) {
    }

    /** Colours the band behind the picked time. */
    public void setSelectorColor(int color) {
        tvDate.setBackgroundColor(color);
    }

    public Date getDate() {
        return new Date(time);
    }
}
