package unnamed;

// Stand-in for the Flutter embedding's platform-view accessibility state: the bridge it reports to.
public final class FlutterViewState {
    public io.flutter.view.AccessibilityBridge bridge;
}
