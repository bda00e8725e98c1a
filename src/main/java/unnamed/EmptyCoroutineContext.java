/*
 * A context with no elements, shared as one instance. Lookups find nothing, removing a key changes
 * nothing, folding returns the initial value, and adding another context yields that context.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyCoroutineContext implements ExecutionContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override // unnamed.ExecutionContext
    public final CoroutineElement get(CoroutineKey key) {
        return null;
    }

    @Override // unnamed.ExecutionContext
    public final ExecutionContext minusKey(CoroutineKey key) {
        return this;
    }

    /**
     * Every instance hashes to 0.
     */
    public final int hashCode() {
        return 0;
    }

    @Override // unnamed.ExecutionContext
    public final Object fold(Object initial, FoldOperation operation) {
        return initial;
    }

    @Override // unnamed.ExecutionContext
    public final ExecutionContext plus(ExecutionContext context) {
        // Adding to an empty context needs no merge, so the argument itself is returned.
        return context;
    }

    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
