package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Unit;

// Stand-in for the kotlinx.coroutines channel behind a produce coroutine: an unbounded buffer, its
// close cause and the slot of its one close handler.
public class CompletableState {
    public static final AtomicReferenceFieldUpdater<CompletableState, Object> handlerUpdater =
            AtomicReferenceFieldUpdater.newUpdater(CompletableState.class, Object.class, "closeHandler");
    public volatile Object closeHandler;
    public final ArrayDeque<Object> buffer = new ArrayDeque<>();
    private boolean closed;
    private Throwable cause;

    // Closes once, false when already closed; a cancel also drops what the buffer holds. The
    // handler installed so far runs with the cause, a later one at its install.
    public boolean tryComplete(Throwable cause, boolean cancel) {
        synchronized (this) {
            if (closed) {
                return false;
            }
            closed = true;
            this.cause = cause;
            if (cancel) {
                buffer.clear();
            }
        }
        Object handler = handlerUpdater.getAndUpdate(this, current -> current == null ? ContinuationStates.EMPTY_STATE : ContinuationStates.HANDLED_STATE);
        if (handler instanceof CloseHandler) {
            ((CloseHandler) handler).invoke(cause);
        }
        return true;
    }

    public synchronized Throwable getResult() {
        return cause;
    }

    // The element joins the buffer while the channel is open; once closed the answer is the close.
    public synchronized Object takeResult(Object element) {
        if (closed) {
            return new Completed(cause);
        }
        buffer.add(element);
        return Unit.INSTANCE;
    }
}
