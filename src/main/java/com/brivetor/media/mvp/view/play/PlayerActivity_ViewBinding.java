/*
 * Binds the PlayerActivity view fields by looking up each id under a root view and casting it to
 * the field's type, and clears them again on unbind. The one-argument constructor uses the
 * window's decor view as root, so it must run after the content view is set. unbind forgets the
 * target first, so a second call throws IllegalStateException.
 */
package com.brivetor.media.mvp.view.play;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivetor.media.R;
import com.ywl5320.wlmedia.widget.WlSeekBar;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

public class PlayerActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is how a repeated unbind is detected.
   */
  private PlayerActivity target;

  public PlayerActivity_ViewBinding(PlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlayerActivity_ViewBinding(final PlayerActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type throws, with the quoted field
    // name in the message.
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvNow = Utils.findRequiredViewAsType(source, R.id.tv_now, "field 'tvNow'", TextView.class);
    target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'tvIntro'", TextView.class);
    target.tvAfter = Utils.findRequiredViewAsType(source, R.id.tv_after, "field 'tvAfter'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    // The surface and the seek bar are widget types from the wlmedia library.
    target.wlSurfaceView = Utils.findRequiredViewAsType(source, R.id.wlsurfaceview, "field 'wlSurfaceView'", WlSurfaceView.class);
    target.wlSeekBar = Utils.findRequiredViewAsType(source, R.id.wl_seekbar, "field 'wlSeekBar'", WlSeekBar.class);
    target.ivPause = Utils.findRequiredViewAsType(source, R.id.iv_pause, "field 'ivPause'", ImageView.class);
    target.rlEpgInfo = Utils.findRequiredViewAsType(source, R.id.rl_epg_info, "field 'rlEpgInfo'", RelativeLayout.class);
    target.lyTimeInfo = Utils.findRequiredViewAsType(source, R.id.ly_time_info, "field 'lyTimeInfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so this binding holds no reference to the activity after
    // unbind.
    this.target = null;

    target.tvNum = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvNow = null;
    target.tvIntro = null;
    target.tvAfter = null;
    target.tvDuration = null;
    target.wlSurfaceView = null;
    target.wlSeekBar = null;
    target.ivPause = null;
    target.rlEpgInfo = null;
    target.lyTimeInfo = null;
  }
}
