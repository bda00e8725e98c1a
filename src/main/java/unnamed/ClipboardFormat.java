/*
 * Enum of clipboard formats; fromMimeType returns PLAIN_TEXT for "text/plain" and passes any other
 * input, null included, to Preconditions.fail.
 */
package unnamed;

public enum ClipboardFormat {
    PLAIN_TEXT;

    public static ClipboardFormat fromMimeType(String mimeType) {
        for (ClipboardFormat format : values()) {
            // The only format is encoded as "text/plain".
            if ("text/plain".equals(mimeType)) {
                return format;
            }
        }
        Preconditions.fail("No such ClipboardContentFormat: ", mimeType);
        return null;
    }
}
