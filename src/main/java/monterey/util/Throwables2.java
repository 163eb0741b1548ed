package monterey.util;

public final class Throwables2 {

    private Throwables2() {
    }

    /** The first throwable of the given type along the cause chain of {@code t}, or null. */
    public static <T extends Throwable> T getFirstThrowableOfType(Throwable t, Class<T> type) {
        // Starts with t itself, so t is returned if it matches; a null t gives null.
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (type.isInstance(cause)) return type.cast(cause);
        }
        return null;
    }
}
