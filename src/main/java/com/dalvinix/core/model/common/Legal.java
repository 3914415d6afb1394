/*
 * The legal text as an ordered array of LegalContent sections, read-only.
 */
package com.dalvinix.core.model.common;

public class Legal {
    private LegalContent[] section;

    public LegalContent[] getSection() {
        return section;
    }
}
