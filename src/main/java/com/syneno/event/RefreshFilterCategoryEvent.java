package com.syneno.event;

/** EventBus event: the filter categories changed. */
public class RefreshFilterCategoryEvent {
}
