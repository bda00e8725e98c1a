package unnamed;

import java.util.concurrent.CancellationException;

// Stand-in for kotlinx.coroutines' JobCancellationException: a cancel, its cause and its job.
public final class CancellationFailure extends CancellationException {
    public final JobCore job;

    public CancellationFailure(String message, Throwable cause, JobCore job) {
        super(message);
        initCause(cause);
        this.job = job;
    }
}
