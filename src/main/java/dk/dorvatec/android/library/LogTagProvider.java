package dk.dorvatec.android.library;

/**
 * Log tags of the library's classes.
 */
public final class LogTagProvider {

    private LogTagProvider() {
    }

    public static String getTag(Class<?> type) {
        return "Dibs" + type.getSimpleName();
    }
}
