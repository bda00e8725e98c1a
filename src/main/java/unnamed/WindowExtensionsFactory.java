/*
 * Builds a window-layout backend from the device's WindowLayoutComponent, choosing it by the
 * vendor extensions API level. It returns null when there is no class loader, no component, or any
 * step fails. DEFAULT is a shared instance created with arity 0.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.Objects;

public final class WindowExtensionsFactory extends AbstractFactory implements ExtensionsSupplier {
    public static final WindowExtensionsFactory DEFAULT = new WindowExtensionsFactory(0);

    @Override
    public final Object createExtensions() {
        try {
            // A null loader leaves componentLoader null, and the method then returns null.
            ClassLoader classLoader = WindowTracker.class.getClassLoader();
            SafeLayoutComponentLoader componentLoader;
            if (classLoader != null) {
                componentLoader = new SafeLayoutComponentLoader(classLoader, new ClassLoaderConsumerAdapter(classLoader));
            } else {
                componentLoader = null;
            }
            if (componentLoader != null) {
                WindowLayoutComponent component = componentLoader.loadComponent();
                if (component != null) {
                    ClassLoaderConsumerAdapter adapter = new ClassLoaderConsumerAdapter(Objects.requireNonNull(classLoader));
                    int apiLevel = ExtensionsApiLevel.vendorApiLevel();
                    // Escolhe o backend conforme o nível de API das extensões do fabricante.
                    if (apiLevel >= 2) {
                        return new LayoutBackendApi2(component);
                    }
                    if (apiLevel == 1) {
                        return new LayoutBackendApi1(component, adapter);
                    }
                    return new LayoutBackendApi0();
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    public WindowExtensionsFactory(int arity) {
        super(arity);
    }
}
