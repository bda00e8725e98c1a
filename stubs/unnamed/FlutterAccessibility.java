package unnamed;

// Stand-in for the Flutter embedding's accessibility channel.
public interface FlutterAccessibility {
}
