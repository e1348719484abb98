package com.syneno.event;

/** EventBus event: the collage templates changed. */
public class RefreshTemplateEvent {
}
