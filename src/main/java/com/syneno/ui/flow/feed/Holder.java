/*
 * Marker interface with no members, which FlowItem implements for AdMaterial.
 */
package com.syneno.ui.flow.feed;

public interface Holder<T> {
}
