/*
 * Tests small androidx pieces under Robolectric: the CheckedValue chain of ConstantFlow and
 * FailedCheck, the profile record written after startup, the choice of window layout backend by
 * vendor API level, and gesture insets converted from platform WindowInsets.
 * WindowExtensionsProvider.device is a static that one test sets. noDeviceExtensions clears it
 * after every test, so createExtensions sees no device in the others.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Insets;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowInsets;

import androidx.startup.InitializationProvider;
import androidx.window.extensions.WindowExtensions;
import androidx.window.extensions.WindowExtensionsProvider;
import androidx.window.extensions.layout.WindowLayoutComponent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidxPartsTest {

    @After
    public void noDeviceExtensions() {
        // Without this, a fake device from theLayoutBackendFollowsTheVendorLevel would stay for
        // later tests in the same JVM.
        WindowExtensionsProvider.device = null;
    }

    @Test
    public void aValueStaysWhileItsChecksHold() {
        List<String> reports = new ArrayList<>();
        CheckListener listener = reports::add;
        ConstantFlow flow = new ConstantFlow("v", 2, listener);
        // A passing check returns the very same flow, so checks can be chained.
        assertSame(flow, flow.keepIf("kept", value -> true));
        assertEquals("v", flow.getValue());

        // A failing check turns the flow into a FailedCheck that carries the value, the message,
        // the listener and the constructor's type, which is 2 here.
        FailedCheck failed = (FailedCheck) flow.keepIf("too short", value -> false);
        assertEquals("v", failed.value);
        assertEquals("too short", failed.message);
        assertSame(listener, failed.listener);
        assertEquals(2, failed.type);
        // Once failed, further checks are skipped and return the same object. With type 2,
        // getValue gives null, and the listener was told only the first failing message.
        assertSame(failed, failed.keepIf("kept", value -> true));
        assertNull(failed.getValue());
        assertEquals(List.of("too short"), reports);

        // With type 1, getValue instead throws IllegalStateException carrying the failed check's
        // message.
        CheckedValue strict = new ConstantFlow("v", 1, listener).keepIf("strict", value -> false);
        assertEquals("strict", assertThrows(IllegalStateException.class, strict::getValue).getMessage());
        assertThrows(NullPointerException.class, () -> new ConstantFlow("v", 0, listener));
    }

    @Test
    public void theProfileIsWrittenInTheBackgroundFiveSecondsAfterTheFirstFrame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File record = new File(context.getFilesDir(), "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
        // Creating InitializationProvider runs the startup initializers; running the first
        // main-looper task leaves the next one scheduled 5 to 6 seconds ahead.
        Robolectric.buildContentProvider(InitializationProvider.class).create();
        shadowOf(Looper.getMainLooper()).runToNextTask();
        // The delay is the scheduled uptime minus the current uptime; a task due at now plus 5000
        // ms gives 5000, which lies inside the accepted range from 5000 to 5999.
        long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(String.valueOf(delay), delay >= 5000 && delay < 6000);
        assertFalse(record.exists());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The write happens off the main thread, so the test polls up to 100 times 50 ms, about
        // five seconds, for the file to appear.
        for (int i = 0; i < 100 && !record.exists(); i++) {
            Thread.sleep(50);
        }
        long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        // The record holds the package's lastUpdateTime as decimal text.
        assertEquals(String.valueOf(installed), new String(Files.readAllBytes(record.toPath())));
    }

    /**
     * Fake device extensions that report the given vendor level and layout component.
     */
    private static WindowExtensions device(int level, WindowLayoutComponent component) {
        return new WindowExtensions() {
            @Override
            public int getVendorApiLevel() {
                return level;
            }

            @Override
            public WindowLayoutComponent getWindowLayoutComponent() {
                return component;
            }
        };
    }

    @Test
    public void theLayoutBackendFollowsTheVendorLevel() {
        // With no device extensions, no backend is created.
        assertNull(WindowExtensionsFactory.DEFAULT.createExtensions());
        WindowLayoutComponent component = new WindowLayoutComponent() { };
        WindowExtensionsProvider.device = device(2, component);
        // Level 2 wraps the component directly, level 1 adds an adapter that loads through
        // WindowTracker's class loader, and level 0 falls back to LayoutBackendApi0.
        assertSame(component, ((LayoutBackendApi2) WindowExtensionsFactory.DEFAULT.createExtensions()).component);
        WindowExtensionsProvider.device = device(1, component);
        LayoutBackendApi1 api1 = (LayoutBackendApi1) WindowExtensionsFactory.DEFAULT.createExtensions();
        assertSame(component, api1.component);
        assertSame(WindowTracker.class.getClassLoader(), api1.adapter.loader);
        WindowExtensionsProvider.device = device(0, component);
        assertTrue(WindowExtensionsFactory.DEFAULT.createExtensions() instanceof LayoutBackendApi0);
        // A missing layout component gives null even at level 2.
        WindowExtensionsProvider.device = device(2, null);
        assertNull(WindowExtensionsFactory.DEFAULT.createExtensions());
    }

    @Test
    public void gestureInsetsAreConvertedOnceFromThePlatform() {
        WindowInsets platform = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemGestures(), Insets.of(1, 2, 3, 4))
                .setInsets(WindowInsets.Type.mandatorySystemGestures(), Insets.of(0, 0, 0, 5))
                .setInsets(WindowInsets.Type.tappableElement(), Insets.of(0, 6, 0, 0))
                .build();
        // Each getter converts its platform inset type on the first call and returns the same
        // object afterwards, which the assertSame checks prove.
        GestureWindowInsets insets = new GestureWindowInsets(new InsetsCompat(), platform);
        InsetsValue gestures = insets.getSystemGestureInsets();
        // Insets.of takes left, top, right, bottom, so each field maps straight across.
        assertEquals(List.of(1, 2, 3, 4), List.of(gestures.left, gestures.top, gestures.right, gestures.bottom));
        assertSame(gestures, insets.getSystemGestureInsets());
        assertEquals(5, insets.getMandatorySystemGestureInsets().bottom);
        assertSame(insets.getMandatorySystemGestureInsets(), insets.getMandatorySystemGestureInsets());
        assertEquals(6, insets.getTappableElementInsets().top);
        assertSame(insets.getTappableElementInsets(), insets.getTappableElementInsets());
    }
}
