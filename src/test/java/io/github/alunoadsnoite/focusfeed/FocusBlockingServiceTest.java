/*
 * Drives the blocking service through the Phone helper under Robolectric. Each test begins with a
 * granted, running 60 s focus over one selected package. It then checks the overlay, the
 * notifications, the stored progress and whether the service still runs.
 */
package io.github.alunoadsnoite.focusfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FocusProgress;
import unnamed.FocusProgressManager;

@RunWith(RobolectricTestRunner.class)
public class FocusBlockingServiceTest {
    private Phone phone;

    // A focus of 60 s over the selected Instagram.
    @Before
    public void startFocus() throws Exception {
        phone = new Phone();
        phone.grant();
        phone.call("select", Map.of("package", "com.instagram.android", "selected", true));
        phone.call("duration", Map.of("seconds", 60));
        phone.call("start", Map.of());
    }

    private Notification posted(String tag) {
        for (StatusBarNotification notification : shadowOf(phone.notifications()).getActiveNotifications()) {
            if (tag.equals(notification.getTag())) {
                return notification.getNotification();
            }
        }
        return null;
    }

    @Test
    public void theOverlayCoversASelectedAppDuringFocusOnly() throws Exception {
        phone.open("com.instagram.android");
        phone.wait(1);
        assertTrue(phone.overlayShown());
        // Opening another package uncovers the screen on the next round, because apps has no TRUE
        // entry for it.
        phone.open("com.android.chrome");
        phone.wait(1);
        assertFalse(phone.overlayShown());

        phone.open("com.instagram.android");
        // The balance is set by hand to fund a 30 s break; reward is neither focus nor locked, so
        // the selected app in front stays uncovered.
        FocusProgressManager.currentProgress.rewardSeconds = 60L;
        phone.call("reward", Map.of("seconds", 30));
        phone.wait(1);
        assertFalse(phone.overlayShown());
    }

    @Test
    public void aFinishedSessionPostsItsEventAndTheServiceStops() throws Exception {
        // 60 s of focus plus one more round to notice the deadline.
        phone.wait(61);
        assertNull(phone.service);
        // A 60 s focus is expected to earn 12 s, and the notification's tag is "focus-" followed
        // by the credited session id.
        assertEquals("Foco concluído! Você ganhou 0 min 12 s.", posted("focus-" + FocusProgressManager.currentProgress.credited.iterator().next()).extras.getString(Notification.EXTRA_TEXT));
        // Posting drains the queue, so no events remain.
        assertTrue(FocusProgressManager.currentProgress.events.isEmpty());
        assertEquals(12L, FocusProgressManager.currentProgress.rewardSeconds);
    }

    @Test
    public void aFailingRoundPausesTheSessionAndStopsTheService() throws Exception {
        // Without this system service, getSystemService returns null in check and queryEvents
        // throws, so the catch path runs instead of another round.
        shadowOf(phone.app).removeSystemService(Context.USAGE_STATS_SERVICE);
        phone.wait(1);
        assertNull(phone.service);
        FocusProgress progress = FocusProgressManager.currentProgress;
        assertEquals("paused", progress.session.phase);
        assertEquals("Falha ao salvar a sessão. Retome pelo app.", progress.notice);
    }

    @Test
    public void theNotificationsStopEndsTheSession() throws Exception {
        // The first action is the stop action built in onStartCommand.
        Notification foreground = shadowOf(phone.service.get()).getLastForegroundNotification();
        foreground.actions[0].actionIntent.send();
        phone.settle();
        assertNull(phone.service);
        assertEquals("idle", FocusProgressManager.currentProgress.session.phase);
        // Stopping keeps the chosen duration.
        assertEquals(60L, FocusProgressManager.currentProgress.session.focusTotalSeconds);
    }

    @Test
    public void bootCompletedInterruptsTheRunningSession() throws Exception {
        // The broadcast goes through FocusReceiver, which is expected to pause the session and
        // post a notification tagged reboot.
        phone.broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("paused", FocusProgressManager.currentProgress.session.phase);
        Notification reboot = posted("reboot");
        assertNotNull(reboot);
        assertEquals("Sessão interrompida", reboot.extras.getString(Notification.EXTRA_TITLE));
    }
}
