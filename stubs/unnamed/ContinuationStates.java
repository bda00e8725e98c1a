package unnamed;

// Stand-in for kotlinx.coroutines' close-handler markers: closed with no handler yet, and handler run.
public final class ContinuationStates {
    public static final StateToken EMPTY_STATE = new StateToken("CLOSED_NO_HANDLER");
    public static final StateToken HANDLED_STATE = new StateToken("HANDLER_INVOKED");
}
