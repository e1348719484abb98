/*
 * Binds the settings screen's five views into the matching SettingsActivity fields by resource id,
 * and connects each view's click to its handler on that activity. For every id, bind finds the
 * view in the source, casts it into the field, then attaches a click listener that forwards the
 * click to the handler. unbind sets the same five fields back to null.
 */
package com.syneno.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syneno.R;

public class SettingsActivity$$ViewBinder<T extends com.syneno.ui.activity.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local view is reused for every lookup. Each block finds the view, casts it into the
    // field, then sets the listener on that same view.
    View view;
    // ButterKnife puts the description string into the error it raises when no view with this id
    // is found.
    view = finder.findRequiredView(source, R.id.setting_back, "field 'mToolbarBack' and method 'onToolbarClick'");
    target.mToolbarBack = finder.castView(view, R.id.setting_back, "field 'mToolbarBack'");
    // ButterKnife's debouncing listener drops a click that arrives too soon after an earlier one,
    // so one tap cannot run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_feedback, "field 'mSettingFeedback' and method 'onSettingFeedbackClicked'");
    target.mSettingFeedback = finder.castView(view, R.id.setting_feedback, "field 'mSettingFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingFeedbackClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_about, "field 'mSettingAbout' and method 'onSettingAboutClicked'");
    target.mSettingAbout = finder.castView(view, R.id.setting_about, "field 'mSettingAbout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingAboutClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_secret_vault, "field 'mSettingItemSecretVault' and method 'onSettingSecretVaultClicked'");
    target.mSettingItemSecretVault = finder.castView(view, R.id.setting_secret_vault, "field 'mSettingItemSecretVault'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingSecretVaultClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_premium, "field 'mSettingPremium' and method 'onSettingPremiumClicked'");
    target.mSettingPremium = finder.castView(view, R.id.setting_premium, "field 'mSettingPremium'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingPremiumClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared. The click listeners set in bind stay on the views.
    target.mToolbarBack = null;
    target.mSettingFeedback = null;
    target.mSettingAbout = null;
    target.mSettingItemSecretVault = null;
    target.mSettingPremium = null;
  }
}
