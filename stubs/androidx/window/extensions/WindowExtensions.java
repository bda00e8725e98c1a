package androidx.window.extensions;

import androidx.window.extensions.layout.WindowLayoutComponent;

// Stand-in for the device's vendor extensions: their API level and their layout component.
public interface WindowExtensions {
    int getVendorApiLevel();

    WindowLayoutComponent getWindowLayoutComponent();
}
