package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

// Stand-in for androidx.window's level 2 backend: the component alone.
public final class LayoutBackendApi2 {
    public final WindowLayoutComponent component;

    public LayoutBackendApi2(WindowLayoutComponent component) {
        this.component = component;
    }
}
