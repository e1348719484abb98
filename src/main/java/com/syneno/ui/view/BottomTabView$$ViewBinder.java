/*
 * Connects BottomTabView's three annotated fields to their child views. bind looks up each
 * required id in the source and casts it to the field's type, and unbind nulls the fields so the
 * view no longer holds its children.
 */
package com.syneno.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.syneno.R;

@SuppressWarnings("unchecked")
public class BottomTabView$$ViewBinder<T extends BottomTabView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mHorizontalRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mHorizontalRecyclerView'"), R.id.recycler_view, "field 'mHorizontalRecyclerView'");
    target.mIndicatorView = finder.castView((View) finder.findRequiredView(source, R.id.indicator_view, "field 'mIndicatorView'"), R.id.indicator_view, "field 'mIndicatorView'");
    // The divider field is a plain View, so no cast is needed here.
    target.mDivider = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
  }

  @Override public void unbind(T target) {
    target.mHorizontalRecyclerView = null;
    target.mIndicatorView = null;
    target.mDivider = null;
  }
}
