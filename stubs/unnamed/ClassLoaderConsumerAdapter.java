package unnamed;

// Stand-in for androidx.window's ConsumerAdapter: the class loader that the vendor's callbacks are
// loaded from.
public final class ClassLoaderConsumerAdapter {
    public final ClassLoader loader;

    public ClassLoaderConsumerAdapter(ClassLoader loader) {
        this.loader = loader;
    }
}
