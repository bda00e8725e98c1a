/*
 * Built after a channel call's work on the executor and run on the main thread, where both
 * startForegroundService and the Flutter reply belong.
 */
package unnamed;

import android.content.Intent;

import io.github.alunoadsnoite.focusfeed.FocusBlockingService;
import io.github.alunoadsnoite.focusfeed.MainActivity;

/**
 * Runs on the main thread: starts FocusBlockingService when the call changed the session, then
 * answers with the payload. When the start fails, previous is saved back and that is answered.
 */
public final class SessionReplyTask implements Runnable {
    public final Transition transition;
    public final MainActivity activity;
    public final SessionHolder holder;
    public final ChannelResult callback;
    public final String payload;
    public final FocusProgress previous;

    public SessionReplyTask(Transition transition, MainActivity activity, SessionHolder holder, ChannelResult callback, String payload, FocusProgress previous) {
        this.transition = transition;
        this.activity = activity;
        this.holder = holder;
        this.callback = callback;
        this.payload = payload;
        this.previous = previous;
    }

    @Override
    public final void run() {
        if (this.transition.changed) {
            // Starting can throw, for example when the app may not start a foreground service from
            // the background; the test subclass throws IllegalStateException here.
            try {
                this.activity.startForegroundService(new Intent(this.activity, FocusBlockingService.class));
            } catch (RuntimeException error) {
                FocusProgressManager.executor.execute(new SessionAction(this.activity, this.previous, this.callback, 0));
                // Returns without calling success, because a channel result is answered only once;
                // SessionAction on the executor restores previous and sends the error.
                return;
            }
        }
        this.callback.success(this.payload);
    }
}
