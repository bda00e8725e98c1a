package unnamed;

// Stand-in for androidx.window's FailedSpecification: a check that failed. It has no value; asked
// for one, type 1 throws with the message and the other types report it to the listener.
public final class FailedCheck extends CheckedValue {
    public final Object value;
    public final String message;
    public final CheckListener listener;
    public final int type;

    public FailedCheck(Object value, String message, CheckListener listener, int type) {
        this.value = value;
        this.message = message;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public Object getValue() {
        if (type == 1) {
            throw new IllegalStateException(message);
        }
        // androidx.window stays silent in its QUIET mode, while this stub reports for every type
        // but 1.
        listener.report(message);
        return null;
    }

    @Override
    public CheckedValue keepIf(String message, UnaryFunction condition) {
        return this;
    }
}
