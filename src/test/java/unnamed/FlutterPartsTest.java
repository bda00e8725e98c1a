/*
 * Robolectric tests of Flutter embedding helpers: FlutterSurfaceController's shared static tracker
 * and its accessibility bridge, and a RunnableTask tied to the Flutter UI going away. They also
 * cover the UTF-8 StringMessageCodec, ClipboardFormat lookup by MIME type, and SurfaceUtils
 * wrappers that build platform SurfaceControl, ImageReader and insets objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.WindowInsets;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.view.AccessibilityBridge;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlutterPartsTest {

    @Test
    public void theSurfaceControllerSharesItsTrackerAndHoldsTheBridge() {
        // Clearing the static first makes the first controller create the tracker, and the second
        // controller is shown to reuse it.
        SharedTracker.instance = null;
        FlutterSurfaceController controller = new FlutterSurfaceController();
        SharedTracker tracker = SharedTracker.instance;
        assertNotNull(tracker);
        new FlutterSurfaceController();
        assertSame(tracker, SharedTracker.instance);

        AccessibilityBridge bridge = new AccessibilityBridge();
        // Attaching stores the bridge in pendingViewState and detaching clears it; without a
        // bridge, ACTION_DOWN is not intercepted.
        controller.attachToRenderer(bridge);
        assertSame(bridge, controller.pendingViewState.bridge);
        controller.detachFromRenderer();
        assertNull(controller.pendingViewState.bridge);
        assertFalse(controller.shouldInterceptTouch(MotionEvent.ACTION_DOWN));

        // Trimming passes while attachedViews is empty and throws once it holds an entry.
        controller.onMemoryTrim(3);
        controller.attachedViews.put(3, new Object());
        assertThrows(IllegalStateException.class, () -> controller.onMemoryTrim(3));
    }

    @Test
    public void aRenderTaskRunsOnceTheUiStopsShowingAndUnregisters() {
        RendererOwner owner = new RendererOwner();
        owner.renderer = new FlutterRenderer();
        int[] runs = {0};
        RunnableTask task = new RunnableTask(owner, () -> runs[0]++);
        owner.renderer.addIsDisplayingFlutterUiListener(task);
        // The task runs on the first notice and unregisters, so the second notice does not run it
        // again.
        owner.renderer.onFlutterUiNoLongerDisplayed();
        owner.renderer.onFlutterUiNoLongerDisplayed();
        assertEquals(1, runs[0]);

        owner.renderer = null;
        // With the renderer gone, onFinish runs the action directly, which brings the count to 2.
        task.onFinish();
        assertEquals(2, runs[0]);
    }

    @Test
    public void stringsTravelAsUtf8() {
        // "ação" has four characters but encodes to six UTF-8 bytes, because ç and ã take two
        // bytes each. The encoded buffer is direct and positioned after the bytes, so it must be
        // flipped before decoding.
        ByteBuffer encoded = StringMessageCodec.INSTANCE.encodeMessage("ação");
        assertTrue(encoded.isDirect());
        assertEquals(6, encoded.position());
        encoded.flip();
        assertEquals("ação", StringMessageCodec.INSTANCE.decodeMessage(encoded));
        // Decoding leaves a direct buffer at its end but a heap buffer at position 0, and null
        // maps to null both ways.
        assertEquals(6, encoded.position());

        ByteBuffer heap = ByteBuffer.wrap("olá".getBytes(StandardCharsets.UTF_8));
        assertEquals("olá", StringMessageCodec.INSTANCE.decodeMessage(heap));
        assertEquals(0, heap.position());
        assertNull(StringMessageCodec.INSTANCE.encodeMessage(null));
        assertNull(StringMessageCodec.INSTANCE.decodeMessage(null));
    }

    @Test
    public void onlyPlainTextIsAClipboardFormat() {
        assertSame(ClipboardFormat.PLAIN_TEXT, ClipboardFormat.fromMimeType("text/plain"));
        // Any type other than text/plain throws, with the requested MIME type in the message.
        assertEquals("No such ClipboardContentFormat: image/png",
                assertThrows(IllegalArgumentException.class, () -> ClipboardFormat.fromMimeType("image/png")).getMessage());
    }

    @Test
    public void surfaceHelpersBuildPlatformObjects() {
        SurfaceControl.Builder builder = SurfaceUtils.newSurfaceControlBuilder();
        SurfaceUtils.setOverlayName(builder);
        SurfaceUtils.setRgbaFormat(builder);
        SurfaceUtils.setBufferSize(builder, 10, 20);
        SurfaceUtils.setNotOpaque(builder);
        SurfaceControl control = builder.build();
        // The overlay name set on the builder shows in the control's toString.
        assertTrue(control.toString().startsWith("Surface(name=Flutter Overlay Surface)"));
        SurfaceControl.Transaction transaction = SurfaceUtils.newTransaction();
        SurfaceUtils.showSurface(transaction, control);
        SurfaceUtils.hideSurface(transaction, control);
        assertTrue(SurfaceUtils.createSurface(control).isValid());

        ImageReader privateReader = SurfaceUtils.createPrivateImageReader(10, 20);
        assertEquals(ImageFormat.PRIVATE, privateReader.getImageFormat());
        // The private reader holds 7 images for GPU sampling, while the RGBA reader holds 3 and
        // adds colour output usage.
        assertEquals(7, privateReader.getMaxImages());
        assertEquals(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE, privateReader.getUsage());
        ImageReader rgba = SurfaceUtils.createRgbaImageReader(10, 20);
        assertEquals(PixelFormat.RGBA_8888, rgba.getImageFormat());
        assertEquals(3, rgba.getMaxImages());
        assertEquals(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT, rgba.getUsage());

        // createBottomInsets fills only the bottom edge.
        assertEquals(Insets.of(0, 0, 0, 48), SurfaceUtils.createBottomInsets(48));
        WindowInsets insets = new WindowInsets.Builder().setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build();
        // The builder starts from the given insets, so building it unchanged gives an equal
        // object.
        assertEquals(insets, SurfaceUtils.newWindowInsetsBuilder(insets).build());
    }
}
