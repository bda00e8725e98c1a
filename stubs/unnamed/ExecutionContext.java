package unnamed;

// Stand-in for kotlin.coroutines.CoroutineContext, under the app's name: a set of elements by key.
public interface ExecutionContext {
    CoroutineElement get(CoroutineKey key);

    Object fold(Object initial, FoldOperation operation);

    ExecutionContext plus(ExecutionContext context);

    ExecutionContext minusKey(CoroutineKey key);
}
