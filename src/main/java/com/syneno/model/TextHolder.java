/*
 * An immutable wrapper: the string is fixed at construction and can only be read back.
 */
package com.syneno.model;

/** EventBus event carrying one string, e.g. the tag of the screen a share continues from. */
public class TextHolder {

    private final String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
