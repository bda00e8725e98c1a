/*
 * Links a child job to a parent job. handlesException offers a child's failure to the parent. When
 * the listener fires, onCancelled cancels the held job and passes along the listener's own job.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CancelHandler extends JobListenerNode implements ChildCancelHandle {
    public final JobCore job;

    public CancelHandler(JobCore job) {
        this.job = job;
    }

    @Override // unnamed.ChildCancelHandle
    public final boolean handlesException(Throwable cause) {
        JobCore parent = getJob();
        // A CancellationException counts as handled without reaching the parent. Any other cause
        // is handled only if the parent accepts it through cancelWith and then reports that it
        // handles exceptions.
        return (cause instanceof CancellationException) || (parent.cancelWith(cause) && parent.handlesException());
    }

    @Override // unnamed.ChildCancelHandle
    public final Object invoke(Object cause) {
        onCancelled((Throwable) cause);
        return kotlin.Unit.INSTANCE;
    }

    @Override // unnamed.JobListenerNode, unnamed.ChildCancelHandle
    public final void onCancelled(Throwable cause) {
        this.job.cancelWith(getJob());
    }
}
