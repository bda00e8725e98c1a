package unnamed;

// Stand-in for the function that androidx.window calls for its extensions backend.
public interface ExtensionsSupplier {
    Object createExtensions();
}
