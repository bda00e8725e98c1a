package unnamed;

// Stand-in for kotlinx.coroutines' Finishing state: isActive while a cancel is under way.
public final class Pending {
    public final Throwable cause;

    public Pending(Throwable cause) {
        this.cause = cause;
    }

    /**
     * True once a cause is set, whereas kotlinx.coroutines' Finishing reports active only while
     * its root cause is null.
     */
    public boolean isActive() {
        return cause != null;
    }
}
