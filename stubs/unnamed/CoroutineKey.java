package unnamed;

// Stand-in for kotlin's CoroutineContext.Key: what an element is found and removed by.
public interface CoroutineKey {
}
