/*
 * Drives a Robolectric-built MainActivity the way the Dart side and the device would. call sends a
 * ChannelCall on the "focusfeed" channel and captures the reply; grant, open, wait and broadcast
 * change permissions, usage events, the clock and the boot count. Every action ends in settle, the
 * shared pump that drains the main looper and FocusProgressManager.executor. settle also turns
 * recorded start and stop service intents into the ServiceController held in service, which
 * overlayShown reads back.
 */
package io.github.alunoadsnoite.focusfeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.BlockingOverlay;
import unnamed.ChannelCall;
import unnamed.ChannelResult;
import unnamed.FocusProgressManager;

/**
 * Plays the Dart UI and the phone around a launched MainActivity: channel calls, permissions, the
 * app in front, the clock and broadcasts, with the service started and stopped as the system does.
 */
public final class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final MainActivity activity;
    public ServiceController<FocusBlockingService> service;

    public Phone() {
        this(MainActivity.class);
    }

    public Phone(Class<? extends MainActivity> activityClass) {
        // These statics outlive a test, so they are cleared before setup() runs the activity's
        // lifecycle, which keeps an earlier test's cached progress or running flag from leaking
        // in.
        FocusProgressManager.currentProgress = null;
        FocusProgressManager.lastSaveElapsed = 0L;
        FocusBlockingService.running = false;
        activity = Robolectric.buildActivity(activityClass).setup().get();
    }

    // The answer, as "success <payload>", "error <code>: <message>" or "not implemented".
    public String call(String method, Object arguments) throws Exception {
        // A one-element array lets the anonymous callback write the reply, because it can only
        // capture effectively final locals; if no callback runs, call returns null.
        String[] answer = new String[1];
        activity.getFlutterEngine().getDartExecutor().send("focusfeed", new ChannelCall(method, arguments), new ChannelResult() {
            @Override
            public void success(Object result) {
                answer[0] = "success " + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error " + errorCode + ": " + errorMessage;
            }

            @Override
            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        // Settling before reading lets a reply posted to the looper or executor arrive first.
        settle();
        return answer[0];
    }

    public void grant() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    // Recorded a moment ago, as the system records an app that the user opens.
    public void open(String pkg) {
        // The event is stamped one millisecond in the past so that it falls before "now" when
        // usage events are queried.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, System.currentTimeMillis() - 1L, UsageEvents.Event.ACTIVITY_RESUMED);
    }

    public void wait(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            // Advancing one second at a time and settling after each step lets service starts,
            // stops and executor work caused by one tick run before the next tick.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    // A reboot ends the service and counts a boot before BOOT_COMPLETED is sent.
    public void broadcast(String action) throws Exception {
        // On a reboot the running service is destroyed and service is set to null before
        // boot_count rises, so readBootCount reports a new boot when BOOT_COMPLETED arrives.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (service != null) {
                service.destroy();
                service = null;
            }
            Settings.Global.putInt(app.getContentResolver(), "boot_count", FocusProgressManager.readBootCount(app) + 1);
        }
        app.sendBroadcast(new Intent(action));
        settle();
    }

    public boolean overlayShown() {
        // With no service there is no overlay to look for.
        if (service == null) {
            return false;
        }
        BlockingOverlay overlay = service.get().overlay;
        // The overlay counts as shown only while its view is among the views the shadow window
        // manager holds.
        return ((ShadowWindowManagerImpl) Shadow.extract(overlay.windowManager)).getViews().contains(overlay.view);
    }

    public NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    // Runs the main looper and the progress executor until both rest, and starts and stops the
    // service as asked.
    public void settle() throws Exception {
        boolean busy = true;
        while (busy) {
            // Waiting on a no-op queued behind any earlier progress work lets that work finish
            // before the looper is inspected.
            FocusProgressManager.executor.submit(() -> { }).get();
            // busy is read before idling, so if the looper had work another round runs to catch
            // anything that work queued.
            busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records startService and stopService calls instead of running them; each
            // round takes one of each.
            Intent started = shadowOf(app).getNextStartedService();
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (started != null) {
                // The first start builds and creates the service; later starts reuse it and
                // deliver another onStartCommand with flags 0 and startId 1.
                if (service == null) {
                    service = Robolectric.buildService(FocusBlockingService.class, started).create();
                }
                service.withIntent(started).startCommand(0, 1);
                busy = true;
            } else if (service != null && (stopped != null || shadowOf(service.get()).isStoppedBySelf())) {
                service.destroy();
                service = null;
                busy = true;
            }
        }
    }
}
