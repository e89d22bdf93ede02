/*
 * Binds Disclaimer's title, content and agree checkbox by id, and sends taps on the next button to
 * target.goNext(). The DebouncingOnClickListener in between drops repeat clicks that arrive in
 * quick succession. The button is kept in btnNextView so unbind can detach its listener.
 */
package com.ralrato;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Disclaimer_ViewBinding<T extends Disclaimer> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the click listener, which captures target.
   */
  private View btnNextView;

  @UiThread
  public Disclaimer_ViewBinding(final T target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tv_title'", TextView.class);
    target.disclaimerContent = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'disclaimerContent'", TextView.class);
    target.checkBoxIAgree = Utils.findRequiredViewAsType(source, R.id.checkbox_i_agree, "field 'checkBoxIAgree'", CheckBox.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'goNext'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_title = null;
    target.disclaimerContent = null;
    target.checkBoxIAgree = null;

    // Removing the listener drops its captured reference to target along with the cleared fields.
    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
