/*
 * Opens the "focusfeed" method channel between the Flutter UI and the native session code, and
 * queues every call on FocusProgressManager.executor as a MethodCallHandler so that channel work
 * never blocks the main thread.
 */
package io.github.alunoadsnoite.focusfeed;

import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import unnamed.FocusProgressManager;
import unnamed.MethodCallHandler;

public class MainActivity extends FlutterActivity {
    /**
     * Flutter expects channel results on the platform thread, which is this handler's looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Each call of the Dart UI runs on the progress executor and is answered through mainHandler.
    @Override
    @SuppressWarnings("unchecked")
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        new MethodChannel(flutterEngine.getDartExecutor(), "focusfeed").setMethodCallHandler((call, result) -> {
            // Null or non-map arguments, as with status or initialize called without any, become
            // an empty map, so lookups simply find nothing.
            Map<String, Object> arguments = call.arguments instanceof Map ? (Map<String, Object>) call.arguments : new HashMap<>();
            FocusProgressManager.executor.execute(new MethodCallHandler(call, this, arguments, result));
        });
    }
}
