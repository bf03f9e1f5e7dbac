package dk.dorvatec.android.library;

/**
 * Look of the payment window; getDibsName() is the value sent as "theme".
 */
public enum Theme {
    DEFAULT("default"),
    CUSTOM("custom");

    private final String dibsName;

    Theme(String dibsName) {
        this.dibsName = dibsName;
    }

    public String getDibsName() {
        return dibsName;
    }
}
