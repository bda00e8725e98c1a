package unnamed;

import androidx.window.extensions.WindowExtensionsProvider;
import androidx.window.extensions.layout.WindowLayoutComponent;

// Stand-in for androidx.window's SafeWindowLayoutComponentProvider: the vendor's layout component,
// or null when the loader finds no vendor library or the library gives none.
public final class SafeLayoutComponentLoader {
    public final ClassLoader loader;
    public final ClassLoaderConsumerAdapter adapter;

    public SafeLayoutComponentLoader(ClassLoader loader, ClassLoaderConsumerAdapter adapter) {
        this.loader = loader;
        this.adapter = adapter;
    }

    /**
     * Checks only that the provider class loads, unlike androidx.window, which also validates the
     * extension methods by reflection before returning a component.
     */
    public WindowLayoutComponent loadComponent() {
        try {
            loader.loadClass("androidx.window.extensions.WindowExtensionsProvider");
        } catch (ClassNotFoundException absent) {
            return null;
        }
        return WindowExtensionsProvider.getWindowExtensions().getWindowLayoutComponent();
    }
}
