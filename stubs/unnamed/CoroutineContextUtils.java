package unnamed;

// Stand-in for kotlin's CoroutineContext.plus and CombinedContext: the elements of both contexts,
// the right one's replacing those of the left under the same key.
public final class CoroutineContextUtils {
    public static ExecutionContext plus(ExecutionContext left, ExecutionContext right) {
        if (right == EmptyCoroutineContext.INSTANCE) {
            return left;
        }
        return (ExecutionContext) right.fold(left, (accumulator, element) -> {
            ExecutionContext removed = ((ExecutionContext) accumulator).minusKey(element.getKey());
            // Kotlin's plus also keeps any ContinuationInterceptor last in the chain, while this
            // stub leaves elements in order.
            return removed == EmptyCoroutineContext.INSTANCE ? element : new Combined(removed, element);
        });
    }

    static final class Combined implements ExecutionContext {
        final ExecutionContext left;
        final CoroutineElement element;

        Combined(ExecutionContext left, CoroutineElement element) {
            this.left = left;
            this.element = element;
        }

        @Override
        public CoroutineElement get(CoroutineKey key) {
            CoroutineElement found = element.get(key);
            return found != null ? found : left.get(key);
        }

        @Override
        public Object fold(Object initial, FoldOperation operation) {
            return operation.apply(left.fold(initial, operation), element);
        }

        @Override
        public ExecutionContext plus(ExecutionContext context) {
            return CoroutineContextUtils.plus(this, context);
        }

        @Override
        public ExecutionContext minusKey(CoroutineKey key) {
            if (element.get(key) != null) {
                return left;
            }
            ExecutionContext rest = left.minusKey(key);
            return rest == left ? this : rest == EmptyCoroutineContext.INSTANCE ? element : new Combined(rest, element);
        }
    }
}
