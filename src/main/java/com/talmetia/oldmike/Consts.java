/*
 * Holds shared date patterns and the resource ids of the instruction pages; Locale.US keeps digits
 * and separators ASCII whatever the device language.
 */
package com.talmetia.oldmike;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Consts {
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final DateFormat ANALYTICS_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * HTML texts of the instruction pages, in page order.
     */
    public static final int[] INSTRUCTION_TEXT_ENGLISH = {
            R.string.instruction_1, R.string.instruction_2, R.string.instruction_3, R.string.instruction_4
    };
}
