package unnamed;

// Stand-in for the Flutter embedding's platform-views accessibility delegate, which the surface
// controller implements.
public interface FlutterSurfaceInterface {
    void attachToRenderer(io.flutter.view.AccessibilityBridge bridge);

    void detachFromRenderer();

    boolean shouldInterceptTouch(int action);

    void onMemoryTrim(int viewId);
}
