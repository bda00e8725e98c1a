package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.github.alunoadsnoite.focusfeed.FocusBlockingService;
import io.github.alunoadsnoite.focusfeed.MainActivity;

/**
 * kind 0 saves progress from MainActivity. Any other kind handles a broadcast on the background
 * executor.
 */
public final class SessionAction implements Runnable {
    public final int kind;

    public final Context context;
    public final Object firstArg;
    public final Object secondArg;

    public SessionAction(Context context, Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.context = context;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.context;
                FocusProgress progress = (FocusProgress) this.firstArg;
                ChannelResult result = (ChannelResult) this.secondArg;
                try {
                    FocusProgressManager.saveProgress(activity, progress);
                } finally {
                    // Posted in finally, so result gets its follow-up on the main handler
                    // whether or not the save succeeded.
                    activity.mainHandler.post(new BackgroundTask(result, 1));
                }
                return;
            }
            default: {
                Intent intent = (Intent) this.firstArg;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.secondArg;
                try {
                    FocusProgress progress = FocusProgressManager.loadProgress(context);
                    // A STOP action replaces the session with one built from the old duration and
                    // clears the notice. Progress is saved before the service is stopped, so the
                    // service never outlives the saved state.
                    if (StringUtils.isEqual(intent.getAction(), "focusfeed.STOP")) {
                        long duration = progress.session.focusTotalSeconds;
                        progress.session = new FocusSession(null, duration, duration, 1011);
                        progress.notice = "";
                        FocusProgressManager.saveProgress(context, progress);
                        context.stopService(new Intent(context, FocusBlockingService.class));
                    } else if (StringUtils.isEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED") && SessionUpdater.hasActiveSession(progress.session)) {
                        // Segurança: não continue a contagem após reinício do SO.
                        SessionUpdater.pauseWithNotice(progress, "Celular reiniciado. Retome o foco pausado no FocusFeed; nenhum crédito foi gerado enquanto estava desligado.");
                        FocusProgressManager.saveProgress(context, progress);
                        StringUtils.postNotification(context, new FocusAppItem("reboot", "Sessão interrompida", progress.notice));
                    }
                } catch (Exception exception) {
                    // Falhas são ignoradas; o broadcast é sempre finalizado.
                } finally {
                    // After goAsync a pending broadcast must be finished, or it stays open. Doing
                    // it in finally covers every path, including ignored failures.
                    pendingResult.finish();
                }
                return;
            }
        }
    }
}
