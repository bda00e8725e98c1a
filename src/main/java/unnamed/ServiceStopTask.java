/*
 * Acts on the focus blocking service. Kind 0 stops the service. Any other kind first checks that
 * the service is not destroyed, then dismisses its overlay and queues a SessionTask on the shared
 * executor.
 */
package unnamed;

import io.github.alunoadsnoite.focusfeed.FocusBlockingService;

public final class ServiceStopTask implements Runnable {
    public final int kind;
    public final FocusBlockingService service;

    public ServiceStopTask(FocusBlockingService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                service.stopSelf();
                return;
            }
            default: {
                // Once the service is destroyed, this task does nothing at all.
                if (!service.destroyed) {
                    BlockingOverlay overlay = service.overlay;
                    if (overlay == null) {
                        StringUtils.failMissing("overlay");
                    }
                    overlay.dismiss();
                    // The SessionTask saves the session, paused with this notice, and then posts a
                    // kind 0 task, so the service stops only after the save has been attempted.
                    FocusProgressManager.executor.execute(new SessionTask(0, service, "Falha ao salvar a sessão. Retome pelo app."));
                }
                return;
            }
        }
    }
}
