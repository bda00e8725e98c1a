package unnamed;

// Stand-in for androidx.window's extension error logger; the app only takes its instance.
public final class ExtensionErrorLogger {
    public static final ExtensionErrorLogger INSTANCE = new ExtensionErrorLogger();
}
