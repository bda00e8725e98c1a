/*
 * Every method always throws, so after a check such as if (bad) illegalArgument(...) the following
 * code runs only when the check passed.
 */
package unnamed;

/**
 * Each method throws: a refused argument, a refused state, or a failure with its value.
 */
public final class Preconditions {
    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void failWith(String message, Object value) {
        throw new IllegalStateException(message + value);
    }

    public static void fail(String message, String value) {
        throw new IllegalArgumentException(message + value);
    }

    public static void fail() {
        throw new IllegalStateException();
    }
}
