package unnamed;

import java.util.concurrent.CancellationException;

// Stand-in for kotlinx.coroutines' cancel of a channel: cancels with the cause, or a default one.
public interface CancelHandle {
    void cancel(CancellationException cause);
}
