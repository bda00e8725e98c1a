package unnamed;

// Stand-in for kotlinx.coroutines' AbstractCoroutine: a job that runs in a context and ends once.
public abstract class CoroutineBase extends JobCore {
    public final ExecutionContext context;

    // active false would be a lazy start, which the app does not use.
    public CoroutineBase(ExecutionContext context, boolean active) {
        // kotlinx adds the job to its context and attaches it to the parent found there; this stub
        // does neither.
        this.context = context;
    }

    public abstract void onCompleted(Object value);

    public abstract void onFailed(Throwable error, boolean handled);

    // Ends the coroutine with its value, or with its error: a failure cancels its children and is
    // offered to its parent, which tells whether it was handled.
    public final void resumeWith(Object value, Throwable error) {
        if (error != null) {
            notifyCancelled(error);
        }
        if (!complete(error)) {
            return;
        }
        if (error == null) {
            onCompleted(value);
        } else {
            onFailed(error, parentHandle != null && parentHandle.handlesException(error));
        }
    }
}
