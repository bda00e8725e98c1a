/*
 * Turns each received broadcast into a SessionAction on the executor, passing the PendingResult
 * from goAsync so the broadcast stays open until that result is finished.
 */
package io.github.alunoadsnoite.focusfeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FocusProgressManager;
import unnamed.SessionAction;

// "focusfeed.STOP" from the service's notification and BOOT_COMPLETED, handled on the executor.
public class FocusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FocusProgressManager.executor.execute(new SessionAction(context, intent, goAsync(), 1));
    }
}
