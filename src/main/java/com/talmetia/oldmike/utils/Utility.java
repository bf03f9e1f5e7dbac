/*
 * Two small helpers: a daily time-window check on a date, and underlining every occurrence of a
 * substring within a TextView's text.
 */
package com.talmetia.oldmike.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {
    /**
     * Both bounds are placed on testDate's own day in the default time zone, keeping testDate's
     * milliseconds, and the check includes both ends. Example: "09:00:00" to "17:30:00" is true
     * for 12:15 and also for exactly 17:30:00. A window crossing midnight, such as "22:00:00" to
     * "02:00:00", matches no time. An unparseable bound prints the stack trace and returns false.
     */
    public static boolean isWithinRange(Date testDate, String strDateStart, String strDateEnd) {

        SimpleDateFormat sdformat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        SimpleDateFormat sdformatHH = new SimpleDateFormat("HH", Locale.getDefault());
        SimpleDateFormat sdformatMM = new SimpleDateFormat("mm", Locale.getDefault());
        SimpleDateFormat sdformatss = new SimpleDateFormat("ss", Locale.getDefault());

        try {
            Date dateStart = sdformat.parse(strDateStart);
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(testDate);
            // The hour, minute and second of each parsed bound are taken by formatting it again
            // with single-field patterns.
            calendarStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sdformatHH.format(dateStart)));
            calendarStart.set(Calendar.MINUTE, Integer.parseInt(sdformatMM.format(dateStart)));
            calendarStart.set(Calendar.SECOND, Integer.parseInt(sdformatss.format(dateStart)));

            Date dateStop = sdformat.parse(strDateEnd);
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(testDate);
            calendarEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sdformatHH.format(dateStop)));
            calendarEnd.set(Calendar.MINUTE, Integer.parseInt(sdformatMM.format(dateStop)));
            calendarEnd.set(Calendar.SECOND, Integer.parseInt(sdformatss.format(dateStop)));


            return !(testDate.before(calendarStart.getTime()) || testDate.after(calendarEnd.getTime()));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Underlines each occurrence, overlapping ones included, because the search resumes one
     * character after each match: underlining "aa" in "aaa" marks positions 0–2 and 1–3. Spans go
     * on a copy of the current text, and the view is updated only when at least one match exists.
     */
    public static void setUnderLineText(TextView textView, String underLineText) {
        String value = textView.getText().toString();
        int startpos = value.indexOf(underLineText, 0);
        int length = underLineText.length();
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int position = 0; position < value.length() && startpos != -1; position = startpos + 1) {
            startpos = value.indexOf(underLineText, position);
            if (startpos == -1)
                break;

            spannableString.setSpan(new UnderlineSpan(), startpos, startpos + length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
    }
}
