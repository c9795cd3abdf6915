/*
 * Settings screen whose rows are shown or hidden by four string intent extras and whose background
 * is sized to fit the rows left visible. onCreate reads the extras, turns off the row animations,
 * and fills in the end time, account and boot mode from TvApplication. It then calls initUI to
 * hide rows and set the height. Clicking the boot-mode row flips TvApplication's launch-home flag
 * and relabels it, and clicking the settings row opens the Android system settings.
 */
package com.brivetor.media.mvp.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.util.DensityUtil;
import com.brivetor.media.widget.WlRelativeLayout;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.wrl_time)
    WlRelativeLayout wrlTime;
    @BindView(R.id.wrl_tv)
    WlRelativeLayout wrlTv;
    @BindView(R.id.wrl_setting)
    WlRelativeLayout wrlSetting;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_page)
    TextView tvType;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.ly_bg)
    LinearLayout lyBg;
    @BindView(R.id.wrl_account)
    WlRelativeLayout wrlAccount;
    private boolean setting;
    private boolean live;
    private boolean user;
    private boolean expires;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // An extra counts as true only when it is exactly the string "true". All four extras must
        // be present, since a missing one is null and calling equals on it throws.
        setting = getIntent().getStringExtra("setting").equals("true");
        live = getIntent().getStringExtra("live").equals("true");
        user = getIntent().getStringExtra("user").equals("true");
        expires = getIntent().getStringExtra("expires").equals("true");
        wrlTime.setAnimalEnable(false);
        wrlTv.setAnimalEnable(false);
        wrlSetting.setAnimalEnable(false);
        wrlAccount.setAnimalEnable(false);
        tvTime.setText(TvApplication.getInstance().getEndTime());
        tvAccount.setText(TvApplication.getInstance().getAccount());
        if (TvApplication.getInstance().isLaunchHome()) {
            tvType.setText("开机主页");
        } else {
            tvType.setText("开机直播");
        }
        // initUI takes user before live, matching its parameter order rather than the order the
        // fields were read.
        initUI(setting,user,live,expires);
    }

    @OnClick(R.id.wrl_setting)
    public void onClickSetting(View view) {
        try {
            // startActivity throws ActivityNotFoundException when no activity handles the action;
            // the catch keeps that from closing this screen.
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.wrl_tv)
    public void onClickTv(View view) {
        boolean isLaunchHome = TvApplication.getInstance().isLaunchHome();
        // The flipped value is written back to TvApplication before the label is updated, so the
        // stored flag and the shown text agree.
        isLaunchHome = !isLaunchHome;
        TvApplication.getInstance().setLaunchHome(isLaunchHome);
        if (isLaunchHome) tvType.setText("开机主页");
        else tvType.setText("开机直播");
    }

    /**
     * Each true flag adds one 60dp row to the background height, and each false flag hides its row
     * with GONE so it takes no space. For example, setting and user true with live and expires
     * false gives height 2 and a background of 2 × dip2px(this, 60).
     */
    private void initUI(boolean setting, boolean user, boolean live, boolean expires) {
        int height = 0;
        if (setting) height++;
        else wrlSetting.setVisibility(View.GONE);
        if (user) height++;
        else wrlAccount.setVisibility(View.GONE);
        if (live) height++;
        else wrlTv.setVisibility(View.GONE);
        if (expires) height++;
        else wrlTime.setVisibility(View.GONE);

        // The cast requires lyBg's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lyBg.getLayoutParams();
        params.height = height * DensityUtil.dip2px(this, 60);
        lyBg.setLayoutParams(params);
        lyBg.requestFocus();
    }
}
