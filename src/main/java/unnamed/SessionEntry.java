package unnamed;

// The first of a SessionPair; nothing in the app makes one.
public interface SessionEntry {
}
