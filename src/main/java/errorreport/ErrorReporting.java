package errorreport;

// Whether caught errors are sent to the crash service (see ErrorLogger); off until enabled.
public class ErrorReporting {

    private static volatile boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
