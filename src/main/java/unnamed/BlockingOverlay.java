/*
 * Wraps one full-screen TextView that is added to and removed from the WindowManager as blocking
 * starts and stops; the service builds it once and reuses it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A window over the blocked app with a short text. show and dismiss do nothing when repeated.
 */
public final class BlockingOverlay {
    public final WindowManager windowManager;
    public final TextView view;
    /**
     * Whether the view is attached; it keeps addView and removeView from running twice in a row,
     * which WindowManager refuses with an exception.
     */
    private boolean shown;

    public BlockingOverlay(Context context) {
        this.windowManager = context.getSystemService(WindowManager.class);
        this.view = new TextView(context);
        this.view.setText("App bloqueado durante o foco.");
        this.view.setTextSize(22f);
        this.view.setTextColor(Color.WHITE);
        this.view.setBackgroundColor(Color.rgb(33, 33, 56));
        this.view.setGravity(Gravity.CENTER);
    }

    public void show() {
        if (!this.shown) {
            // Opaque and matching the screen, so the app beneath can't be seen; an application
            // overlay needs the draw-over-apps permission, and not being focusable sends key input
            // to the window behind.
            this.windowManager.addView(this.view, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.OPAQUE));
            this.shown = true;
        }
    }

    public void dismiss() {
        if (this.shown) {
            this.windowManager.removeView(this.view);
            this.shown = false;
        }
    }
}
