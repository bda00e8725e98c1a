package unnamed;

// Stand-in for the Flutter embedding's shared tracker of motion events, made once per process.
public final class SharedTracker {
    public static SharedTracker instance;
    public final int capacity;

    public SharedTracker(int capacity) {
        this.capacity = capacity;
    }
}
