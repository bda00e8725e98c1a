/*
 * Singleton context element that is its own key. get returns it only for its own key, and minusKey
 * of that key leaves the empty context. fold applies the operation exactly once, and plus
 * delegates to CoroutineContextUtils.
 */
package unnamed;

public final class CoroutineKeyElement implements CoroutineElement, CoroutineKey {
    public static final CoroutineKeyElement instance = new CoroutineKeyElement();

    @Override
    public CoroutineElement get(CoroutineKey key) {
        if (StringUtils.isEqual(this, key)) {
            return this;
        }
        return null;
    }

    @Override
    public CoroutineKey getKey() {
        return this;
    }

    @Override
    public ExecutionContext minusKey(CoroutineKey key) {
        if (StringUtils.isEqual(this, key)) {
            return EmptyCoroutineContext.INSTANCE;
        }
        return this;
    }

    @Override
    public Object fold(Object accumulator, FoldOperation operation) {
        return operation.apply(accumulator, this);
    }

    @Override
    public ExecutionContext plus(ExecutionContext context) {
        return CoroutineContextUtils.plus(this, context);
    }
}
