package unnamed;

// Stand-in for kotlin's BaseContinuationImpl: a continuation with the one it completes.
public abstract class BaseContinuation {
    public final ContinuationHandle completion;

    public BaseContinuation(ContinuationHandle completion) {
        this.completion = completion;
    }

    @Override
    public String toString() {
        // Kotlin shows the debug stack frame when one is known, while this stub always names the
        // class.
        return "Continuation at " + getClass().getName();
    }
}
