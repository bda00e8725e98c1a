package unnamed;

// Stand-in for the Flutter embedding's handle on its texture renderer.
public interface RendererHandle {
}
