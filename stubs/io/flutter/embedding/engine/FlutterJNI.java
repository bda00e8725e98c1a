package io.flutter.embedding.engine;

// Stand-in for the Flutter engine's native interface, which the app only holds.
public class FlutterJNI {
}
