/*
 * An immutable event value: both fields are final and set once in the constructor.
 */
package com.syneno.model;

/** EventBus event: the outcome of a background job (enabled) with its message, e.g. a file path. */
public class Flagged {

    public final boolean enabled;
    public final String message;

    public Flagged(boolean enabled, String message) {
        this.enabled = enabled;
        this.message = message;
    }
}
