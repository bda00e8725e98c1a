package unnamed;

import kotlin.jvm.functions.Function1;

// Stand-in for kotlinx.coroutines' ChildHandle: ties a child job to its parent, which it offers its
// failures to; invoked with the parent's cancel cause.
public interface ChildCancelHandle extends Function1<Object, Object> {
    boolean handlesException(Throwable cause);

    void onCancelled(Throwable cause);
}
