/*
 * Static one-line wrappers around Android surface, inset, image reader and foreground service
 * calls. The builder helpers configure a SurfaceControl for a named, translucent RGBA overlay of a
 * given buffer size. The reader helpers create GPU-sampled image readers, and promoteToForeground
 * starts the blocking service in the foreground.
 */
package unnamed;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

import io.github.alunoadsnoite.focusfeed.FocusBlockingService;

public abstract class SurfaceUtils {
    public static SurfaceControl.Builder newSurfaceControlBuilder() {
        return new SurfaceControl.Builder();
    }

    public static SurfaceControl.Transaction newTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static WindowInsets.Builder newWindowInsetsBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        // The visibility change takes effect only when the caller applies the transaction.
        transaction.setVisibility(surfaceControl, false);
    }

    public static void showSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, true);
    }

    /**
     * The format is ImageFormat.PRIVATE, so pixels are not readable from the CPU. Up to 7 images
     * may be acquired at once, and buffers are only sampled by the GPU.
     */
    public static ImageReader createPrivateImageReader(int width, int height) {
        return ImageReader.newInstance(
                width,
                height,
                ImageFormat.PRIVATE,
                7,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE
        );
    }

    /**
     * Unlike the private reader, this RGBA_8888 reader allows the GPU to render into its buffers
     * as well as sample them. It allows at most 3 images to be acquired at once.
     */
    public static ImageReader createRgbaImageReader(int width, int height) {
        return ImageReader.newInstance(
                width,
                height,
                PixelFormat.RGBA_8888,
                3,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT
        );
    }

    public static Insets createBottomInsets(int insetsBottom) {
        // Only the bottom edge is set, and left, top and right stay 0, so for example 48 gives
        // insets of (0, 0, 0, 48).
        return Insets.of(0, 0, 0, insetsBottom);
    }

    public static Surface createSurface(SurfaceControl surfaceControl) {
        return new Surface(surfaceControl);
    }

    public static void setRgbaFormat(SurfaceControl.Builder builder) {
        builder.setFormat(PixelFormat.RGBA_8888);
    }

    public static void setOverlayName(SurfaceControl.Builder builder) {
        // Every surface configured through this helper gets the same fixed name.
        builder.setName("Flutter Overlay Surface");
    }

    public static void setBufferSize(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }

    public static void setNotOpaque(SurfaceControl.Builder builder) {
        // A surface that is not opaque lets content beneath it show through its transparent
        // pixels.
        builder.setOpaque(false);
    }

    public static void promoteToForeground(FocusBlockingService service, Notification notification) {
        // The notification id is fixed at 1, so repeated calls reuse one notification. The service
        // is marked with the special-use foreground type.
        service.startForeground(
                1,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
        );
    }

    public static void noOp() {
    }
}
