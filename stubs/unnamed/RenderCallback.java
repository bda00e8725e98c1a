package unnamed;

// Stand-in for Flutter's FlutterUiDisplayListener: the Flutter UI started or finished showing.
public interface RenderCallback {
    void onStart();

    void onFinish();
}
