package unnamed;

// Stand-in for the Flutter embedding's pool of touch listeners: its capacity and its controller.
public final class FlutterListenerSet {
    public final int capacity;
    public final FlutterSurfaceController controller;

    public FlutterListenerSet(int capacity, FlutterSurfaceController controller) {
        this.capacity = capacity;
        this.controller = controller;
    }
}
