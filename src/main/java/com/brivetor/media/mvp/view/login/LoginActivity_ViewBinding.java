/*
 * Binds LoginActivity's view fields to views found under a root view and sends clicks on three of
 * them to the activity's handler methods; unbind undoes both. The one-argument constructor roots
 * the lookups at the activity window's decor view, and the two-argument constructor finds each
 * view, casts it to its field type and stores it on the activity. The three clickable views are
 * also kept in the view7f… fields so that unbind can detach their listeners after it clears the
 * activity's fields. Calling unbind a second time throws.
 */
package com.brivetor.media.mvp.view.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivetor.media.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private LoginActivity target;

  /**
   * Held only so unbind can remove the login button's listener; view7f090193 and view7f0900f3 do
   * the same for the clean button and the settings icon.
   */
  private View view7f09012b;

  private View view7f090193;

  private View view7f0900f3;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Lookups search the whole window's decor view, so the activity must already have set its
    // content view or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.loginProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'loginProgress'", ImageView.class);
    target.tvProgressMsg = Utils.findRequiredViewAsType(source, R.id.progress_msg, "field 'tvProgressMsg'", TextView.class);
    target.tvProgressNum = Utils.findRequiredViewAsType(source, R.id.progress_txt, "field 'tvProgressNum'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'etName'", AppCompatEditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.use_edit, "field 'etPwd'", AppCompatEditText.class);
    target.lyAuth = Utils.findRequiredViewAsType(source, R.id.ly_auth, "field 'lyAuth'", LinearLayout.class);
    // One lookup feeds both the btnSure field and the click wiring; the description names both so
    // a failed lookup reports each of them.
    view = Utils.findRequiredView(source, R.id.sure_button, "field 'btnSure' and method 'onClickLogin'");
    target.btnSure = Utils.castView(view, R.id.sure_button, "field 'btnSure'", Button.class);
    view7f09012b = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap on the login button
    // reaches onClickLogin once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sure_clean, "field 'btnClean' and method 'onClickClean'");
    target.btnClean = Utils.castView(view, R.id.sure_clean, "field 'btnClean'", Button.class);
    view7f090193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClean(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onClickSetting'");
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    view7f0900f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetting(p0);
      }
    });
    target.lyPay = Utils.findRequiredViewAsType(source, R.id.ly_pay, "field 'lyPay'", LinearLayout.class);
    target.tvPayTitle = Utils.findRequiredViewAsType(source, R.id.tv_pay_title, "field 'tvPayTitle'", TextView.class);
    target.ivErCode = Utils.findRequiredViewAsType(source, R.id.iv_ercode, "field 'ivErCode'", ImageView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Repeat call guard: the first call nulls target, so a second call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginProgress = null;
    target.tvProgressMsg = null;
    target.tvProgressNum = null;
    target.etName = null;
    target.etPwd = null;
    target.lyAuth = null;
    target.btnSure = null;
    target.btnClean = null;
    target.ivSetting = null;
    target.lyPay = null;
    target.tvPayTitle = null;
    target.ivErCode = null;
    target.tvAmount = null;

    // The anonymous listeners capture the activity, so clearing them on the views drops the last
    // references this binding created to it.
    view7f09012b.setOnClickListener(null);
    view7f09012b = null;
    view7f090193.setOnClickListener(null);
    view7f090193 = null;
    view7f0900f3.setOnClickListener(null);
    view7f0900f3 = null;
  }
}
