/*
 * Read by SessionReplyTask.run, which starts the service only while it is true.
 */
package unnamed;

/**
 * Set when a channel call needs FocusBlockingService started.
 */
public final class Transition {
    public boolean changed;
}
