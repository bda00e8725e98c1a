/*
 * Coroutine that copies its own completion, failure and cancellation into a shared
 * CompletableState, which also holds a single close-handler slot. installHandler moves that slot
 * from null to the handler. If the slot holds the closed token instead, it swaps it for the
 * handled token and runs the handler with the state's result, so only one caller can run a handler
 * this way.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ChannelBackedCoroutine extends CoroutineBase implements CancelHandle, ChannelEndpoint {
    public final CompletableState state;

    public ChannelBackedCoroutine(ExecutionContext context, CompletableState state) {
        super(context, true);
        this.state = state;
    }

    @Override
    public void onFailed(Throwable error, boolean ready) {
        // tryComplete returns false when the state was already completed. Only then, and only for
        // a failure not flagged ready, does the error go to the context's exception handler, so it
        // is not lost.
        if (!this.state.tryComplete(error, false) && !ready) {
            CollectionUtils.handleCoroutineException(this.context, error);
        }
    }

    @Override
    public void onCompleted(Object value) {
        // The completion value is dropped, and the state is completed with a null error.
        this.state.tryComplete(null, false);
    }

    /**
     * Registers the close handler, or runs it at once if the state is already closed.
     */
    public void installHandler(CloseHandler handler) {
        CompletableState state = this.state;
        AtomicReferenceFieldUpdater<CompletableState, Object> updater = CompletableState.handlerUpdater;
        // Retry only while the slot still reads null. Once it holds anything, fall through to the
        // closed-state check.
        do {
            if (updater.compareAndSet(state, null, handler)) {
                return;
            }
        } while (updater.get(state) == null);
        Object current;
        while (true) {
            current = updater.get(state);
            StateToken closed = ContinuationStates.EMPTY_STATE;
            if (current != closed) {
                break;
            }
            StateToken handled = ContinuationStates.HANDLED_STATE;
            do {
                // Winning the closed-to-handled swap makes this caller the one that runs the
                // handler. The inner loop retries while the slot still reads closed, and the outer
                // loop re-reads it after any other change.
                if (updater.compareAndSet(state, closed, handled)) {
                    handler.invoke(state.getResult());
                    return;
                }
            } while (updater.get(state) == closed);
        }
        // Handled means an earlier handler already ran on the closed state. Any other value is a
        // handler that is still registered.
        if (current == ContinuationStates.HANDLED_STATE) {
            Preconditions.illegalState("Another handler was already registered and successfully invoked");
            return;
        }
        Preconditions.failWith("Another handler is already registered: ", current);
    }

    @Override
    public Object takeResult(Object object) {
        return this.state.takeResult(object);
    }

    @Override
    public void cancel(CancellationException e) {
        Object state = this.getState();
        // Completed coroutines and active pending ones are skipped. A null exception is replaced
        // by a CancellationFailure built from describe().
        if (!(state instanceof Completed) && (!(state instanceof Pending) || !((Pending) state).isActive())) {
            this.cancelInternal(e == null ? new CancellationFailure(this.describe(), null, this) : e);
        }
    }

    @Override
    public void cancelInternal(CancellationException e) {
        this.state.tryComplete(e, true);
        this.notifyCancelled(e);
    }
}
