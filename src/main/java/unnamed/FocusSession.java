/*
 * SessionUpdater changes these fields in place, setting the deadlines through arm and zeroing them
 * on pause.
 */
package unnamed;

/**
 * The session of FocusProgress, under the names that serializeProgress writes. Phases are idle,
 * focus, paused, reward and locked; deadlines are elapsedRealtime and wall-clock times.
 */
public final class FocusSession {
    public String id;
    public String phase;
    public long focusTotalSeconds;
    public long focusRemainingSeconds;
    public long rewardRemainingSeconds;
    public long deadlineElapsed;
    public long deadlineWall;
    /**
     * The boot count that arm stores with the deadlines; deadlineElapsed only means something
     * within that boot, because elapsedRealtime restarts at boot.
     */
    public int boot;
    /**
     * Set by applyReward when a break interrupts a focus or a pause, so that focus can come back
     * once the break ends.
     */
    public boolean resumeFocus;
    /**
     * An elapsedRealtime time 10 s after the last arm; pauseWithNotice sets it to zero.
     */
    public long launchGraceElapsed;

    public FocusSession(String id, String phase, long focusTotalSeconds, long focusRemainingSeconds, long rewardRemainingSeconds, long deadlineElapsed, long deadlineWall, int boot, boolean resumeFocus, long launchGraceElapsed) {
        this.id = id;
        this.phase = phase;
        this.focusTotalSeconds = focusTotalSeconds;
        this.focusRemainingSeconds = focusRemainingSeconds;
        this.rewardRemainingSeconds = rewardRemainingSeconds;
        this.deadlineElapsed = deadlineElapsed;
        this.deadlineWall = deadlineWall;
        this.boot = boot;
        this.resumeFocus = resumeFocus;
        this.launchGraceElapsed = launchGraceElapsed;
    }

    /**
     * Bit i of mask set means parameter i takes its default: id "", phase "idle", 1500 s of focus,
     * zeros and false. Only id and the two focus times can be given here.
     */
    public FocusSession(String id, long focusTotalSeconds, long focusRemainingSeconds, int mask) {
        // Example: mask 1023 sets bits 0, 2 and 3, giving an empty id, a 1500 s total and 1500 s
        // remaining, whatever values are passed in.
        this((mask & 1) != 0 ? "" : id, "idle", (mask & 4) != 0 ? 1500L : focusTotalSeconds, (mask & 8) != 0 ? 1500L : focusRemainingSeconds, 0L, 0L, 0L, 0, false, 0L);
    }
}
