/*
 * Fills the fragment's textRange, textMessage and progressBar fields from views in the inflated
 * layout, and sends clicks on tv_range to selectRange through a debouncing listener. unbind clears
 * those fields and the click listener, and can run only once.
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

public class UnscrutinizedFragmentNearBy_ViewBinding<T extends UnscrutinizedFragmentNearBy> implements Unbinder {
  protected T target;

  private View selectRangeView;

  /**
   * Throws if a required id is missing from source or its view has the wrong type, naming the
   * field in the message.
   */
  @UiThread
  public UnscrutinizedFragmentNearBy_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_range, "field 'textRange' and method 'selectRange'");
    target.textRange = Utils.castView(view, R.id.tv_range, "field 'textRange'", Button.class);
    selectRangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRange();
      }
    });
    target.textMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'textMessage'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textRange = null;
    target.textMessage = null;
    target.progressBar = null;

    selectRangeView.setOnClickListener(null);
    selectRangeView = null;

    this.target = null;
  }
}
