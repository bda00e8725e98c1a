package unnamed;

// The second of a SessionPair; nothing in the app makes one.
public interface SessionResult {
}
