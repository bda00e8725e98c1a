package unnamed;

// Stand-in for the operation of kotlin's CoroutineContext.fold: the next accumulator from an element.
public interface FoldOperation {
    Object apply(Object accumulator, CoroutineElement element);
}
