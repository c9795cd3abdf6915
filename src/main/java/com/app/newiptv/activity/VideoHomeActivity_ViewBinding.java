/*
 * Binds the views of a VideoHomeActivity layout into the activity's fields by resource id, and
 * wires two click handlers: rlVideo to onClickPlay and ivSetting to onClickSetting. Constructing
 * the binder does every lookup at once and fails if a required view is missing or has the wrong
 * type. unbind reverses it by clearing every field and detaching both listeners. The two views
 * that carry listeners are kept in their own fields so unbind can still reach them after the
 * activity's fields are nulled.
 */
package com.app.newiptv.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivetor.media.R;
import androidx.recyclerview.widget.RecyclerView;
import com.brivetor.media.widget.WlRelativeLayout;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

public class VideoHomeActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bindings; it is null once unbind has run, which is how a second unbind
   * is detected.
   */
  private VideoHomeActivity target;

  /**
   * The rl_video view, kept so unbind can remove its click listener.
   */
  private View view7f0901cc;

  /**
   * The iv_setting view, kept for the same reason.
   */
  private View view7f0901d3;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be set
   * before this runs.
   */
  public VideoHomeActivity_ViewBinding(VideoHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for every id; target is final so the anonymous listeners can call
   * back into it.
   */
  public VideoHomeActivity_ViewBinding(final VideoHomeActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType lookup throws if the id is absent under source or the view is
    // not of the given class; the quoted string only names the field in that error.
    target.wlSurfaceView = Utils.findRequiredViewAsType(source, R.id.wlsurfaceview, "field 'wlSurfaceView'", WlSurfaceView.class);
    target.wlSurfaceViewBg = Utils.findRequiredViewAsType(source, R.id.wlsurfaceview_bg, "field 'wlSurfaceViewBg'", WlSurfaceView.class);
    // Views that also get a handler are found untyped first and then cast, so one lookup serves
    // both the field and the listener.
    view = Utils.findRequiredView(source, R.id.rl_video, "field 'rlVideo' and method 'onClickPlay'");
    target.rlVideo = Utils.castView(view, R.id.rl_video, "field 'rlVideo'", WlRelativeLayout.class);
    view7f0901cc = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // fast double press triggers onClickPlay once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlay(p0);
      }
    });
    target.rvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'rvMenu'", RecyclerView.class);
    target.lyWindow = Utils.findRequiredViewAsType(source, R.id.ly_window, "field 'lyWindow'", LinearLayout.class);
    target.lyOne = Utils.findRequiredViewAsType(source, R.id.ly_one, "field 'lyOne'", LinearLayout.class);
    target.lyTwo = Utils.findRequiredViewAsType(source, R.id.ly_two, "field 'lyTwo'", LinearLayout.class);
    target.rlOne = Utils.findRequiredViewAsType(source, R.id.rl_one, "field 'rlOne'", WlRelativeLayout.class);
    target.rlTwo = Utils.findRequiredViewAsType(source, R.id.rl_two, "field 'rlTwo'", WlRelativeLayout.class);
    target.rlThree = Utils.findRequiredViewAsType(source, R.id.rl_three, "field 'rlThree'", WlRelativeLayout.class);
    target.rlFour = Utils.findRequiredViewAsType(source, R.id.rl_four, "field 'rlFour'", WlRelativeLayout.class);
    target.ivOne = Utils.findRequiredViewAsType(source, R.id.iv_one, "field 'ivOne'", ImageView.class);
    target.ivTwo = Utils.findRequiredViewAsType(source, R.id.iv_two, "field 'ivTwo'", ImageView.class);
    target.ivThree = Utils.findRequiredViewAsType(source, R.id.iv_three, "field 'ivThree'", ImageView.class);
    target.ivFour = Utils.findRequiredViewAsType(source, R.id.iv_four, "field 'ivFour'", ImageView.class);
    // Same pattern as rlVideo: the field, the kept view and a debounced handler, here for
    // onClickSetting.
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onClickSetting'");
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    view7f0901d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetting(p0);
      }
    });
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvLunar = Utils.findRequiredViewAsType(source, R.id.tv_lunar, "field 'tvLunar'", TextView.class);
    target.tvNowTime = Utils.findRequiredViewAsType(source, R.id.tv_now_time, "field 'tvNowTime'", TextView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.ivMenu = Utils.findRequiredViewAsType(source, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    target.pbOne = Utils.findRequiredViewAsType(source, R.id.pb_progress_one, "field 'pbOne'", ProgressBar.class);
    target.pbTwo = Utils.findRequiredViewAsType(source, R.id.pb_progress_two, "field 'pbTwo'", ProgressBar.class);
    target.pbThree = Utils.findRequiredViewAsType(source, R.id.pb_progress_three, "field 'pbThree'", ProgressBar.class);
    target.pbFour = Utils.findRequiredViewAsType(source, R.id.pb_progress_four, "field 'pbFour'", ProgressBar.class);
    target.rlMenu = Utils.findRequiredViewAsType(source, R.id.rl_menu, "field 'rlMenu'", RelativeLayout.class);
  }

  /**
   * Releases all view references held by the activity; it may run only once per binder.
   */
  @Override
  public void unbind() {
    VideoHomeActivity target = this.target;
    // A second call finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first; from here on the binder holds no reference to the activity.
    this.target = null;

    target.wlSurfaceView = null;
    target.wlSurfaceViewBg = null;
    target.rlVideo = null;
    target.rvMenu = null;
    target.lyWindow = null;
    target.lyOne = null;
    target.lyTwo = null;
    target.rlOne = null;
    target.rlTwo = null;
    target.rlThree = null;
    target.rlFour = null;
    target.ivOne = null;
    target.ivTwo = null;
    target.ivThree = null;
    target.ivFour = null;
    target.ivSetting = null;
    target.tvDate = null;
    target.tvName = null;
    target.tvLunar = null;
    target.tvNowTime = null;
    target.ivLogo = null;
    target.ivBg = null;
    target.ivMenu = null;
    target.pbOne = null;
    target.pbTwo = null;
    target.pbThree = null;
    target.pbFour = null;
    target.rlMenu = null;

    // Listeners are removed from the kept views because their anonymous classes reference target;
    // leaving them would keep the activity reachable through those views.
    view7f0901cc.setOnClickListener(null);
    view7f0901cc = null;
    view7f0901d3.setOnClickListener(null);
    view7f0901d3 = null;
  }
}
