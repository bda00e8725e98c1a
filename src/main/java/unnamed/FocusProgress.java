/*
 * Plain mutable state shared by reference: the list, map and set fields are final, but their
 * contents change in place, as do the balance, the session and the notice.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Everything FocusProgressManager keeps: the selected apps, the reward balance, focus seconds by
 * day, the session, the credited session ids, the events still to be posted and the notice.
 */
public final class FocusProgress {
    /**
     * Maps a package name to whether it is selected; only a TRUE entry lets the service block that
     * package.
     */
    public final Map<String, Boolean> apps;
    public long rewardSeconds;
    public final Map<String, Long> focusByDay;
    public FocusSession session;
    public final Set<String> credited;
    public final ArrayList<FocusAppItem> events;
    public String notice;

    public FocusProgress(Map<String, Boolean> apps, long rewardSeconds, Map<String, Long> focusByDay, FocusSession session, Set<String> credited, ArrayList<FocusAppItem> events, String notice) {
        this.apps = apps;
        this.rewardSeconds = rewardSeconds;
        this.focusByDay = focusByDay;
        this.session = session;
        this.credited = credited;
        this.events = events;
        this.notice = notice;
    }

    /**
     * Bit 1 of mask clear means rewardSeconds is given; everything else starts empty, with a
     * default session.
     */
    public FocusProgress(long rewardSeconds, int mask) {
        // Example: FocusProgress(300L, 125) has bit 1 clear, so the balance is 300 s; the session
        // is built with mask 1023, which makes it an idle 1500 s focus with an empty id.
        this(new LinkedHashMap<>(), (mask & 2) != 0 ? 0L : rewardSeconds, new LinkedHashMap<>(), new FocusSession(null, 0L, 0L, 1023), new LinkedHashSet<>(), new ArrayList<>(), "");
    }
}
