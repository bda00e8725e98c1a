package androidx.window.extensions.layout;

// Stand-in for the device's window layout component (folds and hinges), which the app only hands on.
public interface WindowLayoutComponent {
}
