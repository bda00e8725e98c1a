/*
 * Pairs platform insets with their host; subclasses supply the inset values.
 */
package unnamed;

import android.view.WindowInsets;

// Stand-in for androidx.core's WindowInsetsCompat.Impl: the platform insets behind a WindowInsetsCompat.
public abstract class InsetsImplBase {
    public final InsetsCompat host;
    public final WindowInsets platformInsets;

    public InsetsImplBase(InsetsCompat host, WindowInsets platformInsets) {
        this.host = host;
        this.platformInsets = platformInsets;
    }

    public abstract InsetsValue getSystemGestureInsets();

    public abstract InsetsValue getMandatorySystemGestureInsets();

    public abstract InsetsValue getTappableElementInsets();

    public abstract void setStableInsets(InsetsValue stableInsets);
}
