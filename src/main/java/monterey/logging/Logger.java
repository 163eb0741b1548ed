package monterey.logging;

/** Writes through slf4j, formatting messages with {@link String#format}. */
public class Logger {
    private final org.slf4j.Logger delegate;

    Logger(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    public void info(String format, Object... args) {
        // Formats only when info is enabled, so disabled logging skips String.format.
        if (delegate.isInfoEnabled()) delegate.info(String.format(format, args));
    }
}
