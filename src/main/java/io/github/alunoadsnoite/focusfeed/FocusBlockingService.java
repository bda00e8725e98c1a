/*
 * Keeps a foreground service alive while a session is active and decides once a second whether to
 * cover the app in front. Each round is posted on the main handler and does its reading on
 * FocusProgressManager.executor. It then posts back to the main thread to show or dismiss the
 * overlay and either schedule the next round or stop the service. The overlay and the handler are
 * touched only on the main thread.
 */
package io.github.alunoadsnoite.focusfeed;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import unnamed.BlockingOverlay;
import unnamed.CollectionUtils;
import unnamed.FocusProgress;
import unnamed.FocusProgressManager;
import unnamed.ServiceStopTask;
import unnamed.SessionUpdater;
import unnamed.StringUtils;
import unnamed.SurfaceUtils;

/**
 * Runs in the foreground while a session is active and, every second, advances the session and
 * covers a selected app with the overlay while the phase blocks it.
 */
public class FocusBlockingService extends Service {
    /**
     * True from onCreate until onDestroy, and volatile so that other threads see the change.
     */
    public static volatile boolean running;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onDestroy, so a round that finishes afterwards neither shows the overlay nor
     * schedules another round.
     */
    public volatile boolean destroyed;
    public BlockingOverlay overlay;
    // The app in front: the last one resumed in the usage events read so far.
    private String foreground;
    /**
     * It goes through the main handler, so removeCallbacks(round) can cancel a round that has not
     * yet been handed to the executor.
     */
    private final Runnable round = () -> FocusProgressManager.executor.execute(this::check);

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        overlay = new BlockingOverlay(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent stop = PendingIntent.getBroadcast(this, 0, new Intent(this, FocusReceiver.class).setAction("focusfeed.STOP"), PendingIntent.FLAG_IMMUTABLE);
        SurfaceUtils.promoteToForeground(this, StringUtils.newNotification(this, "FocusFeed", "Bloqueio ativo durante a sessão.")
                .setOngoing(true)
                .addAction(new Notification.Action.Builder(null, "Parar", stop).build())
                .build());
        // A repeated start drops the pending round and runs one now, so starts never stack extra
        // loops.
        handler.removeCallbacks(round);
        handler.post(round);
        return START_STICKY;
    }

    // One round on the executor; the overlay and the next round are handled on the main thread.
    private void check() {
        try {
            FocusProgress progress = FocusProgressManager.refreshProgress(this);
            // Rounds read the last minute, so an event late to show is still seen.
            long now = System.currentTimeMillis();
            UsageEvents usage = getSystemService(UsageStatsManager.class).queryEvents(now - 60000L, now);
            UsageEvents.Event event = new UsageEvents.Event();
            // Events are walked in order, so foreground ends as the last resumed package; with no
            // resume in the window it keeps the previous round's value.
            while (usage.getNextEvent(event)) {
                if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                    foreground = event.getPackageName();
                }
            }
            // A reward is the break: only focus and locked block.
            boolean block = CollectionUtils.setOf(new String[]{"focus", "locked"}).contains(progress.session.phase) && Boolean.TRUE.equals(progress.apps.get(foreground));
            FocusProgressManager.postEvents(this, progress);
            boolean active = SessionUpdater.hasActiveSession(progress.session);
            handler.post(() -> {
                if (destroyed) {
                    return;
                }
                if (block) {
                    overlay.show();
                } else {
                    overlay.dismiss();
                }
                if (active) {
                    // One next round, however many starts are in flight.
                    handler.removeCallbacks(round);
                    handler.postDelayed(round, 1000L);
                } else {
                    stopSelf();
                }
            });
        } catch (Exception error) {
            // Any exception in the round, such as a missing UsageStatsManager, schedules no
            // further round and hands over to ServiceStopTask on the main thread.
            handler.post(new ServiceStopTask(this, 1));
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        running = false;
        handler.removeCallbacks(round);
        overlay.dismiss();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
