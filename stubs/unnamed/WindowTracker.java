package unnamed;

// Stand-in for androidx.window's WindowInfoTracker: its class loader is the one that finds the
// vendor extensions.
public interface WindowTracker {
}
