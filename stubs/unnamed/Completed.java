package unnamed;

// Stand-in for kotlinx.coroutines' final states: ended, with the error or null; also a closed send.
public final class Completed {
    public final Throwable cause;

    public Completed(Throwable cause) {
        this.cause = cause;
    }
}
