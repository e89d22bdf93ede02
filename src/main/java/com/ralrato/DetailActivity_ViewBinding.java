/*
 * Wires DetailActivity's fourteen view fields to the views with matching ids under the given root,
 * and clears them on unbind. Each lookup uses findRequiredViewAsType, which throws with the quoted
 * field name if the id is absent or the view has another type. So a layout change that drops or
 * retypes one of these ids fails as soon as the activity binds. The fields are package-visible in
 * DetailActivity, which lets this class in the same package assign them.
 */
package com.ralrato;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DetailActivity_ViewBinding<T extends DetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted string is used only in the error message that names the field.
    target.textMagnitude = Utils.findRequiredViewAsType(source, R.id.text_magnitude, "field 'textMagnitude'", TextView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'textTitle'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'time'", TextView.class);
    target.time_title = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'time_title'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time1, "field 'tv_time'", TextView.class);
    target.depth = Utils.findRequiredViewAsType(source, R.id.tv_depth, "field 'depth'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tv_title'", TextView.class);
    target.tv_location = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tv_location'", TextView.class);
    target.tv_distance1 = Utils.findRequiredViewAsType(source, R.id.tv_distance_1, "field 'tv_distance1'", TextView.class);
    target.tv_distance2 = Utils.findRequiredViewAsType(source, R.id.tv_distance_2, "field 'tv_distance2'", TextView.class);
    target.tv_distance3 = Utils.findRequiredViewAsType(source, R.id.tv_distance_3, "field 'tv_distance3'", TextView.class);
    target.tv_distance4 = Utils.findRequiredViewAsType(source, R.id.tv_distance_4, "field 'tv_distance4'", TextView.class);
    target.tv_Map = Utils.findRequiredViewAsType(source, R.id.text_map, "field 'tv_Map'", TextView.class);
    // linearLayout is the only field that is not a TextView, so it is matched against
    // LinearLayout.class.
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linear_layout, "field 'linearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice fails because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textMagnitude = null;
    target.textTitle = null;
    target.time = null;
    target.time_title = null;
    target.tv_time = null;
    target.depth = null;
    target.tv_title = null;
    target.tv_location = null;
    target.tv_distance1 = null;
    target.tv_distance2 = null;
    target.tv_distance3 = null;
    target.tv_distance4 = null;
    target.tv_Map = null;
    target.linearLayout = null;

    // Dropping the reference releases the activity and lets the check above catch a repeated call.
    this.target = null;
  }
}
