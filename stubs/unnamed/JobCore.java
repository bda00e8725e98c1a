package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

// Stand-in for kotlinx.coroutines' JobSupport: a job's state, its cancelling and its children.
public class JobCore {
    // null while active, a Pending once cancelling, a Completed once ended.
    private Object state;
    private final ArrayList<JobListenerNode> listeners = new ArrayList<>();
    public ChildCancelHandle parentHandle;

    public synchronized Object getState() {
        return state;
    }

    public boolean handlesException() {
        return true;
    }

    public String describe() {
        return getClass().getSimpleName() + " was cancelled";
    }

    // The child is cancelled with this job, at once when this one is no longer active, and offers
    // its failures to it.
    public CancelHandler attachChild(JobCore child) {
        CancelHandler handler = new CancelHandler(child);
        handler.installedOn = this;
        child.parentHandle = handler;
        synchronized (this) {
            if (state == null) {
                listeners.add(handler);
                return handler;
            }
        }
        // kotlinx hands a late child the parent's cancel cause, while this stub always passes
        // null.
        handler.onCancelled(null);
        return handler;
    }

    // cause is a Throwable, or the parent JobCore that is cancelled; false once the job has ended.
    public boolean cancelWith(Object cause) {
        if (getState() instanceof Completed) {
            return false;
        }
        cancelInternal(cause instanceof CancellationException ? (CancellationException) cause
                : cause instanceof JobCore ? new CancellationFailure("Parent job is cancelled", null, (JobCore) cause)
                : new CancellationFailure(describe(), (Throwable) cause, this));
        return true;
    }

    public void cancelInternal(CancellationException cause) {
        notifyCancelled(cause);
    }

    // The listeners hear of the first cancel only.
    public void notifyCancelled(Throwable cause) {
        ArrayList<JobListenerNode> nodes;
        synchronized (this) {
            if (state != null) {
                return;
            }
            state = new Pending(cause);
            nodes = new ArrayList<>(listeners);
        }
        for (JobListenerNode node : nodes) {
            node.onCancelled(cause);
        }
    }

    protected synchronized boolean complete(Throwable error) {
        if (state instanceof Completed) {
            return false;
        }
        // kotlinx runs the job's completion handlers when it ends, while this stub runs none.
        state = new Completed(error);
        return true;
    }
}
