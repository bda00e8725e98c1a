package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

// Stand-in for the Flutter engine: only its DartExecutor, which carries the platform channels.
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
