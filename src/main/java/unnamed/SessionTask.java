package unnamed;

import io.github.alunoadsnoite.focusfeed.FocusBlockingService;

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
        // kind selects the behaviour: 0 interrupts and stops the service, 1 answers with the apps,
        // and anything else reports a session error.
        switch (this.kind) {
            // Interrompe a sessão em andamento, grava a nota e depois para o serviço.
            case 0: {
                FocusBlockingService service = (FocusBlockingService) this.target;
                String notice = (String) this.value;
                try {
                    FocusProgress progress = FocusProgressManager.loadProgress(service);
                    // Only running "focus" or "reward" sessions are reset. A session with no time
                    // left or an empty id becomes "locked", and any other becomes "paused".
                    SessionUpdater.pauseWithNotice(progress, notice);
                    FocusProgressManager.saveProgress(service, progress);
                } finally {
                    // Runs even if loading or saving throws, so the service still stops.
                    service.handler.post(new ServiceStopTask(service, 0));
                }
                return;
            }
            case 1: {
                ((ChannelResult) this.target).success(this.value);
                return;
            }
            default: {
                ChannelResult result = (ChannelResult) this.target;
                Exception sessionException = (Exception) this.value;
                String message = sessionException.getMessage();
                // A null exception message falls back to a fixed text, so the caller always gets a
                // readable error.
                result.error("session_error", message == null ? "Falha ao salvar a sessão." : message, null);
                return;
            }
        }
    }
}
