package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

// Stand-in for androidx.window's level 1 backend: the component, with the adapter for its callbacks.
public final class LayoutBackendApi1 {
    public final WindowLayoutComponent component;
    public final ClassLoaderConsumerAdapter adapter;

    public LayoutBackendApi1(WindowLayoutComponent component, ClassLoaderConsumerAdapter adapter) {
        this.component = component;
        this.adapter = adapter;
    }
}
