package io.flutter.embedding.engine.renderer;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import unnamed.RenderCallback;

// Stand-in for Flutter's FlutterRenderer: the listeners told when the Flutter UI stops showing.
public class FlutterRenderer {
    private final LinkedHashSet<RenderCallback> listeners = new LinkedHashSet<>();

    public void addIsDisplayingFlutterUiListener(RenderCallback listener) {
        // Flutter's renderer tells a new listener at once when the UI already shows; this stub
        // never does.
        listeners.add(listener);
    }

    public void removeIsDisplayingFlutterUiListener(RenderCallback listener) {
        listeners.remove(listener);
    }

    // What the engine calls when the Flutter UI is no longer shown; a listener may remove itself.
    public void onFlutterUiNoLongerDisplayed() {
        for (RenderCallback listener : new ArrayList<>(listeners)) {
            listener.onFinish();
        }
    }
}
