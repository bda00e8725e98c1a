package androidx.window.extensions;

// Stand-in for the device's vendor library androidx.window.extensions: a device sets its extensions
// here; without them, as on a device that has none, asking for them fails.
public class WindowExtensionsProvider {
    public static WindowExtensions device;

    public static WindowExtensions getWindowExtensions() {
        if (device == null) {
            throw new UnsupportedOperationException("No window extensions on this device.");
        }
        return device;
    }
}
