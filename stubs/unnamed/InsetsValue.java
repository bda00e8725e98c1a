package unnamed;

import android.graphics.Insets;

// Stand-in for androidx.core's Insets: the four edges.
public final class InsetsValue {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsValue(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static InsetsValue fromPlatform(Insets insets) {
        // androidx.core reuses Insets.NONE for all-zero edges, while this stub always makes a new
        // value.
        return new InsetsValue(insets.left, insets.top, insets.right, insets.bottom);
    }
}
