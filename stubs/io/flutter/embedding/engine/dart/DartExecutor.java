package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import unnamed.ChannelCall;
import unnamed.ChannelResult;

// Stand-in for the Flutter engine's DartExecutor, the messenger between Dart and the platform
// channels. send is what the Dart UI does when it invokes a method on a channel.
public class DartExecutor {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /**
     * The real DartExecutor keys binary message handlers by channel, while this stub stores the
     * method handler itself.
     */
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    // The call reaches its handler on the main thread; a channel without one is not implemented.
    public void send(String channel, ChannelCall call, ChannelResult result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                result.notImplemented();
            } else {
                handler.onMethodCall(call, result);
            }
        });
    }
}
