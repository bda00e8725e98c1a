package unnamed;

import androidx.window.extensions.WindowExtensionsProvider;

// Stand-in for androidx.window's ExtensionsUtil: the vendor's API level, 0 without extensions.
public final class ExtensionsApiLevel {
    public static int vendorApiLevel() {
        try {
            return WindowExtensionsProvider.getWindowExtensions().getVendorApiLevel();
        } catch (NoClassDefFoundError | UnsupportedOperationException absent) {
            return 0;
        }
    }
}
