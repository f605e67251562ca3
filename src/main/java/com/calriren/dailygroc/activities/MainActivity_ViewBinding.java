/*
 * Connects a MainActivity's search field, user name text and two click handlers to the views in
 * its layout, and later disconnects them. The constructor looks up each view in the given root and
 * keeps the two clickable views so that unbind can remove their listeners. unbind may run only
 * once: a second call finds target null and throws.
 */
package com.calriren.dailygroc.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.widgets.CustomEditText;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view7f0800a7;

  private View view7f0800a6;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.cetSearch = Utils.findRequiredViewAsType(source, R.id.cetSearch, "field 'cetSearch'", CustomEditText.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    // The view is kept in view7f0800a7 so that unbind can remove this listener later.
    // DebouncingOnClickListener passes each tap on to onCloseSearch.
    view = Utils.findRequiredView(source, R.id.itvCloseSearch, "method 'onCloseSearch'");
    view7f0800a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.itvClearSearch, "method 'onClearSearch'");
    view7f0800a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearSearch();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the views are released, so the null check above makes any later
    // unbind call fail instead of touching views that were already released.
    this.target = null;

    target.cetSearch = null;
    target.tvUserName = null;

    view7f0800a7.setOnClickListener(null);
    view7f0800a7 = null;
    view7f0800a6.setOnClickListener(null);
    view7f0800a6 = null;
  }
}
