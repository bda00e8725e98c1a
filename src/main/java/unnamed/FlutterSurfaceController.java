/*
 * Implements FlutterSurfaceInterface with mostly passive behavior. It keeps the accessibility
 * bridge in pendingViewState between attachToRenderer and detachFromRenderer, and never asks to
 * intercept touches. It fails a precondition when a memory trim names a view id still held in
 * attachedViews. The constructor creates the shared SharedTracker with argument 10 only if no
 * instance exists yet.
 */
package unnamed;

import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceControl;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.HashSet;

public final class FlutterSurfaceController implements FlutterSurfaceInterface {
    public FlutterJNI flutterJni = null;
    public Surface surface = null;
    public SurfaceControl surfaceControl = null;
    public ViewFactoryRegistry platformViewRegistry;
    public RendererHandle renderer;
    public FlutterAccessibility accessibility;
    public FlutterListenerSet viewState;
    public final HashSet listeners = new HashSet<>();
    /**
     * Built with 20 and a reference back to this controller, so the pool can reach its owner.
     */
    public final FlutterListenerSet listenerPool = new FlutterListenerSet(20, this);
    public final FlutterViewState pendingViewState = new FlutterViewState();
    public final SparseArray attachedViews = new SparseArray<>();
    public final SparseArray detachedViews = new SparseArray<>();
    public final ArrayList pendingOps = new ArrayList<>();
    public final ArrayList pendingCallbacks = new ArrayList<>();

    public FlutterSurfaceController() {
        // Only the first controller creates the shared tracker; every later controller reuses that
        // same instance.
        if (SharedTracker.instance == null) {
            SharedTracker.instance = new SharedTracker(10);
        }

    }

    @Override
    public final void detachFromRenderer() {
        this.pendingViewState.bridge = null;
    }

    @Override
    public final void attachToRenderer(io.flutter.view.AccessibilityBridge bridge) {
        this.pendingViewState.bridge = bridge;
    }

    @Override
    public final boolean shouldInterceptTouch(int action) {
        // Returns false for every action, so touches are never intercepted here.
        return false;
    }

    @Override
    public final void onMemoryTrim(int viewId) {
        // An id with no attached view is ignored; only an id still present in attachedViews
        // reaches Preconditions.fail().
        if (this.attachedViews.get(viewId) != null) {
            Preconditions.fail();
        }
    }
}
