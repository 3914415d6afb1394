/*
 * A read-only pair of names; thumbfile is a separate name used only for an image's thumbnail.
 */
package com.dalvinix.core.model.common;

/** An uploaded chat file: its stored name and, for images, the thumbnail's name. */
public class MessageFile {
    private String filename;
    private String thumbfile;

    public String getFilename() {
        return filename;
    }

    public String getThumbfile() {
        return thumbfile;
    }
}
