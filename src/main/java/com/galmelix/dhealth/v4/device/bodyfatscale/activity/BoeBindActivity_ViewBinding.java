/*
 * Binding object for BoeBindActivity: the constructor looks up five views in the given root,
 * stores them in the activity's fields and attaches tap listeners to the refresh and back icons.
 * unbind undoes all of it, once.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelix.dhealth.R;

/**
 * The binding ButterKnife's processor makes for BoeBindActivity's @BindView fields and @OnClick
 * method (the build runs no annotation processor): the scan screen's views into its fields, the
 * back and refresh taps to onViewClicked.
 */
public class BoeBindActivity_ViewBinding implements Unbinder {
  private BoeBindActivity target;

  private View viewBack;

  private View viewRefresh;

  @UiThread
  public BoeBindActivity_ViewBinding(BoeBindActivity target) {
    // Uses the window's decor view as the root, so the views must already be in the content view,
    // meaning binding runs after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoeBindActivity_ViewBinding(final BoeBindActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups fail with an exception naming the field when an id is missing or the
    // view has another type.
    target.tvTishiDevicescan = Utils.findRequiredViewAsType(source, R.id.tv_tishi_devicescan, "field 'tvTishiDevicescan'", TextView.class);
    view = Utils.findRequiredView(source, R.id.refresh_equipmentlist, "field 'refreshEquipmentlist' and method 'onViewClicked'");
    target.refreshEquipmentlist = Utils.castView(view, R.id.refresh_equipmentlist, "field 'refreshEquipmentlist'", ImageView.class);
    // The clicked view is kept so unbind can remove its listener.
    viewRefresh = view;
    // The debouncing listener drops taps on any debounced view until the current one has been
    // handled, so a double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rvDeviceList = Utils.findRequiredViewAsType(source, R.id.rv_device_list, "field 'rvDeviceList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.homePageTitleLayout = Utils.findRequiredViewAsType(source, R.id.home_page_title_layout, "field 'homePageTitleLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoeBindActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTishiDevicescan = null;
    target.refreshEquipmentlist = null;
    target.rvDeviceList = null;
    target.ivBack = null;
    target.homePageTitleLayout = null;

    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
