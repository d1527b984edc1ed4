package app.core.util.debug.check;

/**
 * Checks a condition the code relies on.
 */
public final class Assertions {

    private Assertions() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("check failed");
        }
    }
}
