/*
 * Binds a SubCategoriesAdapter2.ViewHolder to its row views: the constructor looks up the icon and
 * title by id and stores them in the holder's fields, and unbind clears them. Each lookup is
 * required and typed, so a missing or wrongly typed view fails during construction.
 */
package com.calriren.dailygroc.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calriren.dailygroc.R;

public class SubCategoriesAdapter2$ViewHolder_ViewBinding implements Unbinder {
  private SubCategoriesAdapter2.ViewHolder target;

  public SubCategoriesAdapter2$ViewHolder_ViewBinding(SubCategoriesAdapter2.ViewHolder target, View source) {
    this.target = target;

    target.ivSubCategory2Icon = Utils.findRequiredViewAsType(source, R.id.ivSubCategory2Icon, "field 'ivSubCategory2Icon'", ImageView.class);
    target.tvSubCategory2Title = Utils.findRequiredViewAsType(source, R.id.tvSubCategory2Title, "field 'tvSubCategory2Title'", TextView.class);
  }

  @Override
  public void unbind() {
    SubCategoriesAdapter2.ViewHolder target = this.target;
    // A second unbind fails here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSubCategory2Icon = null;
    target.tvSubCategory2Title = null;
  }
}
