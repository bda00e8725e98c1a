package unnamed;

// Stand-in for androidx.window's backend for extensions below level 1: it has no component.
public final class LayoutBackendApi0 {
}
