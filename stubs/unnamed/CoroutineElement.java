package unnamed;

// Stand-in for kotlin's CoroutineContext.Element: a context of one element, under its key.
public interface CoroutineElement extends ExecutionContext {
    CoroutineKey getKey();
}
