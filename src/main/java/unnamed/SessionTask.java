package unnamed;

import android.os.Handler;

import io.github.alunoadsnoite.focusfeed.FocusBlockingService;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class SessionTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public SessionTask(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // kind selects the behaviour: 0 interrupts and stops the service, 1 returns the rules, and
        // anything else reports a session error.
        switch (this.kind) {
            // Interrompe a sessão em andamento, grava a nota e depois para o serviço.
            case 0: {
                FocusBlockingService service = (FocusBlockingService) this.target;
                String error = (String) this.value;
                Handler completionHandler = service.handler;
                try {
                    ExecutorService executor = FocusProgressManager.executor;
                    FocusProgress progress = FocusProgressManager.loadProgress(service);
                    FocusSession session = progress.session;
                    // Only running "focus" or "reward" sessions are reset. A session with no time
                    // left or an empty sessionId becomes "locked", and any other becomes "paused".
                    if (CollectionUtils.listOf(new String[]{"focus", "reward"}).contains(session.state)) {
                        session.state = session.remainingMillis <= 0 || session.sessionId.length() <= 0 ? "locked" : "paused";
                        session.elapsedMillis = 0;
                        session.active = false;
                        session.pausedAt = 0;
                        session.resumedAt = 0;
                    }
                    // Cleared for every state, not only for sessions that were reset.
                    session.lastTickAt = 0;
                    progress.note = error;
                    FocusProgressManager.saveProgress(service, progress);
                } finally {
                    // Runs even if loading or saving throws, so the service still stops.
                    completionHandler.post(new ServiceStopTask(service, 0));
                }
                return;
            }
            case 1: {
                MethodResult result = (MethodResult) this.target;
                List rules = (List) this.value;
                result.success(rules);
                return;
            }
            default: {
                MethodResult prefsResult = (MethodResult) this.target;
                Exception sessionException = (Exception) this.value;
                String message = sessionException.getMessage();
                // A null exception message falls back to a fixed text, so the caller always gets a
                // readable error.
                prefsResult.error("session_error", message == null ? "Falha ao salvar a sessão." : message, null);
                return;
            }
        }
    }
}
