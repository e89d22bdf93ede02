/*
 * Connects a fragment's textMessage and progressBar fields to the views R.id.tv_message and
 * R.id.progressBar under the given root, and nulls them again on unbind. The constructor fails if
 * either view is absent or of the wrong type. unbind works once; calling it again throws
 * IllegalStateException.
 */
package com.ralrato.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrato.R;

public class ScrutinizedFragmentWorld_ViewBinding<T extends ScrutinizedFragmentWorld> implements Unbinder {
  protected T target;

  @UiThread
  public ScrutinizedFragmentWorld_ViewBinding(T target, View source) {
    this.target = target;

    target.textMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'textMessage'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textMessage = null;
    target.progressBar = null;

    // A null target marks these bindings as already released.
    this.target = null;
  }
}
