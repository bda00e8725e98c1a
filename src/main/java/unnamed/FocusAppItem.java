/*
 * Queued in FocusProgress.events; StringUtils.postNotification uses the id as the tag, so posting
 * the item again replaces its notification rather than adding another.
 */
package unnamed;

/**
 * An event shown to the user as a notification, with an id that names it once.
 */
public final class FocusAppItem {
    public final String id;
    public final String title;
    public final String message;

    public FocusAppItem(String id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }
}
