/*
 * Wires the fragment's annotated fields to views in its inflated layout, and routes clicks on the
 * range button to selectRange through a debouncing listener. The constructor fills the fields and
 * fails if a required view is missing; unbind clears them and the click listener, and may run only
 * once.
 */
package com.ralrato.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrato.R;

public class ScrutinizedFragmentNearBy_ViewBinding<T extends ScrutinizedFragmentNearBy> implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws IllegalStateException.
   */
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the range button.
   */
  private View textRangeView;

  @UiThread
  public ScrutinizedFragmentNearBy_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.textMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'textMessage'", TextView.class);
    // One lookup serves both the textRange field and the click source.
    view = Utils.findRequiredView(source, R.id.tv_range, "field 'textRange' and method 'selectRange'");
    target.textRange = Utils.castView(view, R.id.tv_range, "field 'textRange'", Button.class);
    textRangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRange();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textMessage = null;
    target.textRange = null;
    target.progressBar = null;

    textRangeView.setOnClickListener(null);
    textRangeView = null;

    this.target = null;
  }
}
