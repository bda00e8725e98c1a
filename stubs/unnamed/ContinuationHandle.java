package unnamed;

import kotlin.coroutines.Continuation;

// Stand-in for kotlin's Continuation, under the app's name.
public interface ContinuationHandle extends Continuation<Object> {
}
