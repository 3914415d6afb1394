/*
 * A read-only section record; getContent returns the stored array itself, so changing it changes
 * this section.
 */
package com.dalvinix.core.model.common;

/** One section of the legal text: a title, an emphasized line and its paragraphs. */
public class LegalContent {
    private String title;
    private String emphasize;
    private String[] content;

    public String[] getContent() {
        return content;
    }

    public String getEmphasize() {
        return emphasize;
    }

    public String getTitle() {
        return title;
    }
}
