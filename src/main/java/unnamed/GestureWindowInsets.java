/*
 * Exposes the system gesture, mandatory gesture and tappable element insets of the platform
 * WindowInsets. Each is converted on first request and kept in its field for later calls, and
 * stable insets passed in are discarded.
 */
package unnamed;

import android.view.WindowInsets;

public class GestureWindowInsets extends InsetsImplBase {
    public InsetsValue systemGestureInsets = null;
    public InsetsValue mandatorySystemGestureInsets = null;
    public InsetsValue tappableElementInsets = null;

    public GestureWindowInsets(InsetsCompat windowInsetsCompat,
                               WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
    }

    @Override
    public InsetsValue getMandatorySystemGestureInsets() {
        // A null field means the value is not computed yet, so the platform call and conversion
        // run once, unless something sets the public field back to null.
        if (mandatorySystemGestureInsets == null) {
            mandatorySystemGestureInsets =
                    InsetsValue.fromPlatform(platformInsets.getMandatorySystemGestureInsets());
        }
        return mandatorySystemGestureInsets;
    }

    @Override
    public InsetsValue getSystemGestureInsets() {
        if (systemGestureInsets == null) {
            systemGestureInsets = InsetsValue.fromPlatform(platformInsets.getSystemGestureInsets());
        }
        return systemGestureInsets;
    }

    @Override
    public InsetsValue getTappableElementInsets() {
        if (tappableElementInsets == null) {
            tappableElementInsets = InsetsValue.fromPlatform(platformInsets.getTappableElementInsets());
        }
        return tappableElementInsets;
    }

    @Override
    public void setStableInsets(InsetsValue stableInsets) {
        // ignore
    }
}
