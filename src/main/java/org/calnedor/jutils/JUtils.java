package org.calnedor.jutils;

import android.util.Patterns;

public final class JUtils {

    private JUtils() {
    }

    /** True when email is a well-formed e-mail address. */
    public static boolean isEmailValid(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
