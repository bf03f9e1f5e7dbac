package com.torverix.threed;

import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The view-more logic behind MoreTextView: the text is shown cut to the view's max lines, ending
 * in MORE; a tap on a cut text shows all of it, another tap collapses it again. A view is handled
 * only after init, so the calls TextView's constructor makes before it do nothing.
 */
public final class Threed {

    private static final String MORE = "… more";
    private static final Map<TextView, State> STATES = new WeakHashMap<>();

    private static class State {
        CharSequence fullText;
        int maxLines;
        boolean expanded;
        /** The shown text is the cut one. */
        boolean cut;
        /** Width the collapsed text was last fitted to; 0 = fit again. */
        int fittedWidth;
        /** Set while Threed changes the view itself. */
        boolean busy;
    }

    private Threed() {
    }

    public static void init(final TextView view, AttributeSet attrs, int defStyleAttr) {
        final State state = new State();
        state.fullText = view.getText();
        state.maxLines = view.getMaxLines();
        STATES.put(view, state);
        view.setOnClickListener(v -> {
            if (!state.cut && !state.expanded) return;
            state.expanded = !state.expanded;
            state.cut = false;
            state.fittedWidth = 0;
            state.busy = true;
            view.setMaxLines(state.expanded ? Integer.MAX_VALUE : state.maxLines);
            view.setText(state.fullText);
            state.busy = false;
        });
    }

    public static void onTextChanged(TextView view, CharSequence text) {
        State state = STATES.get(view);
        if (state == null || state.busy) return;
        state.fullText = text;
        state.cut = false;
        state.fittedWidth = 0;
        if (state.expanded) {
            state.expanded = false;
            state.busy = true;
            view.setMaxLines(state.maxLines);
            state.busy = false;
        }
    }

    public static void setMaxLines(TextView view, int maxLines) {
        State state = STATES.get(view);
        if (state == null || state.busy) return;
        state.maxLines = maxLines;
        state.fittedWidth = 0;
    }

    /** Fits the collapsed text to the max lines, once per width. */
    public static void onDraw(TextView view) {
        State state = STATES.get(view);
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        if (state == null || state.expanded || state.fullText == null || width <= 0
                || state.fittedWidth == width || state.maxLines <= 0 || state.maxLines == Integer.MAX_VALUE) return;
        state.fittedWidth = width;
        CharSequence text = state.fullText;
        Layout layout = StaticLayout.Builder.obtain(text, 0, text.length(), view.getPaint(), width)
                .setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier())
                .setIncludePad(view.getIncludeFontPadding())
                .build();
        state.cut = layout.getLineCount() > state.maxLines;
        CharSequence shown = text;
        if (state.cut) {
            int last = state.maxLines - 1;
            int start = layout.getLineStart(last);
            int end = layout.getLineEnd(last);
            float moreWidth = view.getPaint().measureText(MORE);
            while (end > start && view.getPaint().measureText(text, start, end) + moreWidth > width) end--;
            shown = text.subSequence(0, end).toString().trim() + MORE;
        }
        if (!shown.toString().equals(view.getText().toString())) {
            state.busy = true;
            view.setText(shown);
            state.busy = false;
        }
    }
}
