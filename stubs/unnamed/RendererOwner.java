package unnamed;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

// Stand-in for the Flutter view that holds the renderer it is attached to, if any.
public class RendererOwner {
    public FlutterRenderer renderer;
}
