/*
 * Each method changes the FocusProgress it is given in place and saves nothing. The caller passes
 * the clock readings and the boot count, so the rules work with any times. applySession and
 * applyReward both end in arm, which derives the deadlines from those readings.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The session rules that the channel, the receiver and the clock share. Deadlines are set from
 * now, with the boot count and a launch grace of 10 s that validateProgress accepts until the
 * service runs.
 */
public final class SessionUpdater {

    // focus, reward and locked keep the service running; idle and paused do not.
    public static boolean hasActiveSession(FocusSession session) {
        return CollectionUtils.setOf(new String[]{"focus", "reward", "locked"}).contains(session.phase);
    }

    public static void pauseWithNotice(FocusProgress progress, String notice) {
        final FocusSession session = progress.session;
        if (CollectionUtils.setOf(new String[]{"focus", "reward"}).contains(session.phase)) {
            // The session becomes paused only if focus time remains and it has an id,
            // otherwise it becomes locked. Zeroed deadlines stop refreshProgress from
            // counting time while it is stopped.
            session.phase = (session.focusRemainingSeconds > 0L && session.id.length() > 0) ? "paused" : "locked";
            session.rewardRemainingSeconds = 0L;
            session.resumeFocus = false;
            session.deadlineElapsed = 0L;
            session.deadlineWall = 0L;
        }
        // Cleared in every phase, even when the phase itself is left alone, as in idle, paused or
        // locked.
        session.launchGraceElapsed = 0L;
        progress.notice = notice;
    }

    // Starts a focus of the given seconds, or resumes a paused one with its id and total.
    public static void applySession(FocusProgress progress, long seconds, long nowElapsed, long nowWall, int boot) {
        // parseProgress accepts a focus of 1 to 3600 s only.
        if (seconds < 1L || seconds > 3600L) {
            Preconditions.illegalArgument("Failed requirement.");
        }
        FocusSession session = progress.session;
        // Example: a paused 120 s focus started with 30 keeps its id and its total of 120 and then
        // runs for 30 s; any other phase gets a new id from nowWall and a new total.
        if (!StringUtils.isEqual(session.phase, "paused")) {
            session.id = String.valueOf(nowWall);
            session.focusTotalSeconds = seconds;
        }
        session.phase = "focus";
        session.focusRemainingSeconds = seconds;
        session.rewardRemainingSeconds = 0L;
        session.resumeFocus = false;
        arm(session, seconds, nowElapsed, nowWall, boot);
    }

    // Spends seconds of the balance on a break; a focus under way resumes when it ends.
    public static void applyReward(FocusProgress progress, long seconds, long nowElapsed, long nowWall, int boot) {
        if (seconds <= 0L || seconds > progress.rewardSeconds) {
            Preconditions.illegalArgument("Saldo de pausa insuficiente.");
        }
        FocusSession session = progress.session;
        if (StringUtils.isEqual(session.phase, "focus")) {
            // Remaining focus is rounded up to whole seconds: a deadline 5,500 ms away gives (5500
            // + 999) / 1000 = 6, and a deadline already passed gives 0.
            session.focusRemainingSeconds = Math.max(0L, (session.deadlineElapsed - nowElapsed + 999L) / 1000L);
        }
        // Read before the phase becomes reward; a break taken during a break keeps any earlier
        // true.
        session.resumeFocus = session.resumeFocus || CollectionUtils.setOf(new String[]{"focus", "paused"}).contains(session.phase);
        progress.rewardSeconds -= seconds;
        session.phase = "reward";
        session.rewardRemainingSeconds = seconds;
        arm(session, seconds, nowElapsed, nowWall, boot);
    }

    private static void arm(FocusSession session, long seconds, long nowElapsed, long nowWall, int boot) {
        // Example: 60 s armed at elapsed 5,000 ms gives deadlineElapsed 65,000 and
        // launchGraceElapsed 15,000, and deadlineWall moves forward by the same 60,000 ms.
        session.deadlineElapsed = nowElapsed + seconds * 1000L;
        session.deadlineWall = nowWall + seconds * 1000L;
        session.boot = boot;
        session.launchGraceElapsed = nowElapsed + 10000L;
    }

    public static Map<String, String> mapOf(AppEntry... entries) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Entries keep their order; a repeated key keeps its first position but takes the later
        // value.
        for (AppEntry entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
