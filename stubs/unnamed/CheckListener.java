package unnamed;

// Stand-in for androidx.window's Logger: told of a failed check.
public interface CheckListener {
    void report(String message);
}
