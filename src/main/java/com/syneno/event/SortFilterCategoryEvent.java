package com.syneno.event;

/** EventBus event: the filter categories were reordered. */
public class SortFilterCategoryEvent {
}
