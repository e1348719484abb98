/*
 * Pairs a header's display title with its lookup key, and the one-argument constructor uses the
 * title as both. Title and key are fixed; only the checked flag changes.
 */
package com.syneno.bean;

/**
 * A date header in the gallery lists. The key is the entry the header has in the lists' index
 * map: the label given for today, yesterday and this month, otherwise the title itself.
 */
public class DateGroup {

    private final String title;
    private final String key;
    /** Set when every photo under the header is selected. */
    private boolean checked;

    public DateGroup(String title) {
        // new DateGroup("Album") gets key "Album".
        this(title, title);
    }

    public DateGroup(String title, String key) {
        this.title = title;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
