/*
 * A plain carrier with public, mutable fields; unset strings stay null and numbers 0.
 */
package com.syneno.event;

/**
 * EventBus event about a sticker package: type 2 opens the package (at position, in the GIF
 * group gifTitle when set), type 3 refreshes it after a download.
 */
public class StickerEvent {

    public int type;
    public String packageName;
    public String gifTitle;
    public int position;
}
