/*
 * Binds SettingActivity's eight view fields from a root view and sends clicks on the boot-mode row
 * and the system-settings row to onClickTv and onClickSetting; unbind undoes this once. The
 * one-argument constructor roots the lookups at the window's decor view. The two-argument
 * constructor finds each view, casts it and stores it on the activity. view7f0903d1 and
 * view7f0903cf keep the two clickable views so that unbind can clear their listeners after nulling
 * the fields.
 */
package com.brivetor.media.mvp.view.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivetor.media.R;
import com.brivetor.media.widget.WlRelativeLayout;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind nulls it, so a second unbind throws.
   */
  private SettingActivity target;

  private View view7f0903cf;

  private View view7f0903d1;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // The activity must have set its content view first, because the required lookups search the
    // decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.wrlTime = Utils.findRequiredViewAsType(source, R.id.wrl_time, "field 'wrlTime'", WlRelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.wrl_tv, "field 'wrlTv' and method 'onClickTv'");
    target.wrlTv = Utils.castView(view, R.id.wrl_tv, "field 'wrlTv'", WlRelativeLayout.class);
    view7f0903d1 = view;
    // Debouncing drops rapid repeat clicks, so a double tap on this row toggles the launch-home
    // flag once and does not flip it back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTv(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wrl_setting, "field 'wrlSetting' and method 'onClickSetting'");
    target.wrlSetting = Utils.castView(view, R.id.wrl_setting, "field 'wrlSetting'", WlRelativeLayout.class);
    view7f0903cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetting(p0);
      }
    });
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_page, "field 'tvType'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.lyBg = Utils.findRequiredViewAsType(source, R.id.ly_bg, "field 'lyBg'", LinearLayout.class);
    // wrlAccount, like wrlTime, gets a field only and no click listener.
    target.wrlAccount = Utils.findRequiredViewAsType(source, R.id.wrl_account, "field 'wrlAccount'", WlRelativeLayout.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wrlTime = null;
    target.wrlTv = null;
    target.wrlSetting = null;
    target.tvTime = null;
    target.tvType = null;
    target.tvAccount = null;
    target.lyBg = null;
    target.wrlAccount = null;

    // Clearing the listeners removes the anonymous classes' references to the activity.
    view7f0903d1.setOnClickListener(null);
    view7f0903d1 = null;
    view7f0903cf.setOnClickListener(null);
    view7f0903cf = null;
  }
}
