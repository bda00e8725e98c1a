package unnamed;

// Stand-in for kotlinx.coroutines' Symbol: a named marker value.
public final class StateToken {
    public final String name;

    public StateToken(String name) {
        this.name = name;
    }

    /**
     * Gives the bare name, where kotlinx.coroutines' Symbol wraps it in angle brackets.
     */
    @Override
    public String toString() {
        return name;
    }
}
