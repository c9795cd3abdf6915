/*
 * Binds WelcomeActivity's views by id and routes clicks on the enter image to onClickEnter; unbind
 * clears the fields and removes that listener. The one-argument constructor roots its lookups at
 * the window's decor view.
 */
package com.brivetor.media.mvp.view.welcome;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivetor.media.R;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  /**
   * Keeps the clickable view so unbind can detach its listener.
   */
  private View view7f0901b7;

  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.wlSurfaceView = Utils.findRequiredViewAsType(source, R.id.wlsurfaceview, "field 'wlSurfaceView'", WlSurfaceView.class);
    // Looked up once as a plain View, so the same instance serves both the ivEnter field and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.iv_enter, "field 'ivEnter' and method 'onClickEnter'");
    target.ivEnter = Utils.castView(view, R.id.iv_enter, "field 'ivEnter'", ImageView.class);
    view7f0901b7 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach onClickEnter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnter(p0);
      }
    });
    target.ivHome = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'ivHome'", ImageView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wlSurfaceView = null;
    target.ivEnter = null;
    target.ivHome = null;
    target.ivLogo = null;
    target.ivBg = null;

    // Removing the listener stops a late click from calling into the released activity.
    view7f0901b7.setOnClickListener(null);
    view7f0901b7 = null;
  }
}
