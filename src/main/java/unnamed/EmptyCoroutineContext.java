package unnamed;

import java.io.Serializable;

/**
 * Stateless singleton that acts as the identity for contexts: lookups find nothing, removing a key
 * changes nothing, and adding a context returns that context.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override // unnamed.CoroutineContext
    public final CoroutineContextElement get(CoroutineContextKey key) {
        return null;
    }

    @Override // unnamed.CoroutineContext
    public final CoroutineContext minusKey(CoroutineContextKey key) {
        return this;
    }

    /**
     * All instances compare as one empty context, so a fixed hash of 0 is enough.
     */
    public final int hashCode() {
        return 0;
    }

    @Override // unnamed.CoroutineContext
    public final Object fold(Object initial, BinaryFunction operation) {
        return initial;
    }

    @Override // unnamed.CoroutineContext
    public final CoroutineContext plus(CoroutineContext context) {
        return context;
    }

    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
