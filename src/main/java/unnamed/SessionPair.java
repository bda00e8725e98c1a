/*
 * Pairs a session entry with its result as two final references.
 */
package unnamed;

public final class SessionPair {
    public final SessionEntry first;
    public final SessionResult second;

    public SessionPair(SessionEntry session, SessionResult result) {
        this.first = session;
        this.second = result;
    }
}
