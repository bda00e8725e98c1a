/*
 * One key and value; in mapOf a repeated key takes the later value.
 */
package unnamed;

/**
 * A key and its value, for SessionUpdater.mapOf.
 */
public final class AppEntry {
    public final String key;
    public final String value;

    public AppEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
