/*
 * Mutable, so every task that shares one holder reads the progress as it is when that task runs.
 */
package unnamed;

/**
 * The progress that a channel call works on.
 */
public final class SessionHolder {
    public FocusProgress progress;
}
