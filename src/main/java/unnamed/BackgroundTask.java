/*
 * Answers a channel call on the main thread, where Flutter replies must be sent.
 */
package unnamed;

/**
 * A reply on the main thread: kind 0 for an unknown method, kind 1 once the progress from before
 * a failed service start is back.
 */
public final class BackgroundTask implements Runnable {
    public final ChannelResult result;
    public final int kind;

    public BackgroundTask(ChannelResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 0 takes the service-error branch, as the refused-start test expects.
        if (this.kind == 0) {
            this.result.notImplemented();
        } else {
            this.result.error("service_error", "Não foi possível iniciar o monitor. Tente novamente.", null);
        }
    }
}
