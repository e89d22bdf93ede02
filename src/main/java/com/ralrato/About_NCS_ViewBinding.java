/*
 * Binds the about screen's two text views by id into the activity's fields and clears them again;
 * findRequiredViewAsType throws if a view is missing or has another type.
 */
package com.ralrato;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class About_NCS_ViewBinding<T extends About_NCS> implements Unbinder {
  protected T target;

  @UiThread
  public About_NCS_ViewBinding(T target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'textView'", TextView.class);
    target.spannableTextView = Utils.findRequiredViewAsType(source, R.id.spnnableTextView, "field 'spannableTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textView = null;
    target.spannableTextView = null;

    this.target = null;
  }
}
