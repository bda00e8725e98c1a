package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

import unnamed.ChannelCall;
import unnamed.ChannelResult;

// Stand-in for Flutter's MethodChannel: a named channel whose handler gets the Dart side's calls.
public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(ChannelCall call, ChannelResult result);
    }

    private final DartExecutor messenger;
    private final String name;

    public MethodChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // Flutter wraps the handler with a method codec, while this stub stores it as it is.
        messenger.setMethodCallHandler(name, handler);
    }
}
