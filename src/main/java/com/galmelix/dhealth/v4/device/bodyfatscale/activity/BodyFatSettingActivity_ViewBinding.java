/*
 * Binds BodyFatSettingActivity's view fields and click handlers from a root view, and undoes that
 * in unbind. The constructor finds six views by id and stores them in the activity's fields. It
 * then attaches debouncing click listeners to four more views, all forwarding to onViewClicked,
 * and keeps references to them so unbind can detach them. findRequiredView fails when an id is
 * absent, so the layout must contain every id used here.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelix.dhealth.R;

public class BodyFatSettingActivity_ViewBinding implements Unbinder {
  private BodyFatSettingActivity target;

  private View view7f090202;

  private View view7f0904d4;

  private View view7f0904d5;

  private View view7f090628;

  @UiThread
  public BodyFatSettingActivity_ViewBinding(BodyFatSettingActivity target) {
    // The one-argument form binds against the activity window's decor view, so the content must
    // already be set for the required lookups to succeed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BodyFatSettingActivity_ViewBinding(final BodyFatSettingActivity target, View source) {
    this.target = target;

    View view;
    // bleBlock is bound as a plain View; the other five are cast to their declared widget types,
    // which fails if the layout uses a different class.
    target.bleBlock = Utils.findRequiredView(source, R.id.ble_block, "field 'bleBlock'");
    target.boeOneCheck = Utils.findRequiredViewAsType(source, R.id.boe_one_check, "field 'boeOneCheck'", CheckBox.class);
    target.boeOneUsing = Utils.findRequiredViewAsType(source, R.id.boe_one_using, "field 'boeOneUsing'", TextView.class);
    target.boeOneBlock = Utils.findRequiredViewAsType(source, R.id.boe_one_block, "field 'boeOneBlock'", RelativeLayout.class);
    target.noDevice = Utils.findRequiredViewAsType(source, R.id.no_device, "field 'noDevice'", LinearLayout.class);
    target.tvBoeOneMac = Utils.findRequiredViewAsType(source, R.id.boe_one_mac, "field 'tvBoeOneMac'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    view7f090202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_bodyfat_manage, "method 'onViewClicked'");
    view7f090628 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rl_bodyfat_buy forwards to onViewClicked like the others, and the activity's switch decides
    // what a click does.
    view = Utils.findRequiredView(source, R.id.rl_bodyfat_buy, "method 'onViewClicked'");
    view7f0904d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bodyfat_help, "method 'onViewClicked'");
    view7f0904d5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BodyFatSettingActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bleBlock = null;
    target.boeOneCheck = null;
    target.boeOneUsing = null;
    target.boeOneBlock = null;
    target.noDevice = null;
    target.tvBoeOneMac = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // callbacks into the activity.
    view7f090202.setOnClickListener(null);
    view7f090202 = null;
    view7f090628.setOnClickListener(null);
    view7f090628 = null;
    view7f0904d4.setOnClickListener(null);
    view7f0904d4 = null;
    view7f0904d5.setOnClickListener(null);
    view7f0904d5 = null;
  }
}
