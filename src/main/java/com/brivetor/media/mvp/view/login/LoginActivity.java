/*
 * Signs the user in with account and password, then loads app data and moves to the welcome
 * screen. The login reply's "code" decides the path. A code of 0 saves the account and end time in
 * TvApplication and starts the second step. A code of 402 swaps the form for a payment panel with
 * title, amount and QR image, and any other code shows the server's "msg". A shared progress row
 * shows the step labels "1/2" and "2/2" and is hidden on every failure.
 */
package com.brivetor.media.mvp.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.mvp.model.ITvModel;
import com.brivetor.media.mvp.model.TvModelImpl;
import com.brivetor.media.mvp.view.welcome.WelcomeActivity;
import com.brivetor.media.net.subscribers.SubscriberOnListener;
import com.brivetor.media.util.ImageLoader;
import com.google.gson.JsonObject;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.iv_progress)
    ImageView loginProgress;
    @BindView(R.id.progress_msg)
    TextView tvProgressMsg;
    @BindView(R.id.progress_txt)
    TextView tvProgressNum;
    @BindView(R.id.name_edit)
    AppCompatEditText etName;
    @BindView(R.id.use_edit)
    AppCompatEditText etPwd;
    @BindView(R.id.ly_auth)
    LinearLayout lyAuth;
    @BindView(R.id.sure_button)
    Button btnSure;
    @BindView(R.id.sure_clean)
    Button btnClean;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    @BindView(R.id.ly_pay)
    LinearLayout lyPay;
    @BindView(R.id.tv_pay_title)
    TextView tvPayTitle;
    @BindView(R.id.iv_ercode)
    ImageView ivErCode;
    @BindView(R.id.tv_amount)
    TextView tvAmount;

    /**
     * The same model serves both the login call and the follow-up data load.
     */
    private ITvModel tvModel = new TvModelImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @OnClick(R.id.sure_button)
    public void onClickLogin(View view) {
        // Final because the login listener stores it on success; both fields are trimmed, so input
        // of only whitespace counts as empty.
        final String account = etName.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            showToast("账号和密码不能为空");
            return;
        }
        tvModel.login(account, pwd, new SubscriberOnListener() {
            @Override
            public void onStart() {
                showProgress("正在登录...", "1/2");
            }

            @Override
            public void onSucceed(Object object) {
                JsonObject json = (JsonObject) object;
                int code = json.get("code").getAsInt();
                // The progress row stays visible here, because loadAppData immediately replaces
                // its text with the second step.
                if (code == 0) {
                    TvApplication.getInstance().setAccount(account);
                    TvApplication.getInstance().setEndTime(json.getAsJsonObject("data").get("end_time").getAsString());
                    loadAppData();
                    return;
                }
                // Every non-zero code ends the attempt, so the progress row is hidden before
                // either branch.
                showProgress(null, null);
                if (code == 402) {
                    // 未付费：显示付费二维码
                    JsonObject data = json.getAsJsonObject("data");
                    lyAuth.setVisibility(View.GONE);
                    lyPay.setVisibility(View.VISIBLE);
                    // The pay panel fields come from the "data" object; the QR image is loaded
                    // from the "qrcode" value through ImageLoader.
                    tvPayTitle.setText(data.get("title").getAsString());
                    tvAmount.setText("金额：" + data.get("amount").getAsString() + " 元");
                    ImageLoader.getInstance().loadNormalImg(LoginActivity.this, data.get("qrcode").getAsString(), ivErCode);
                } else {
                    showToast(json.get("msg").getAsString());
                }
            }

            @Override
            public void onError(int code, String message) {
                showProgress(null, null);
                showToast(message);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void loadAppData() {
        tvModel.loadAppData(new SubscriberOnListener() {
            @Override
            public void onStart() {
                showProgress("正在加载数据...", "2/2");
            }

            @Override
            public void onSucceed(Object object) {
                // Success moves on to the welcome screen; finishing means back does not return to
                // login.
                startActivity(new Intent(LoginActivity.this, WelcomeActivity.class));
                finish();
            }

            @Override
            public void onError(int code, String message) {
                showProgress(null, null);
                showToast(message);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * msg 为 null 时隐藏进度
     */
    private void showProgress(String msg, String num) {
        // A null msg hides the icon and both text views together; the texts are still set, so null
        // also clears them.
        int visibility = msg == null ? View.GONE : View.VISIBLE;
        loginProgress.setVisibility(visibility);
        tvProgressMsg.setVisibility(visibility);
        tvProgressNum.setVisibility(visibility);
        tvProgressMsg.setText(msg);
        tvProgressNum.setText(num);
    }

    @OnClick(R.id.sure_clean)
    public void onClickClean(View view) {
        etName.setText("");
        etPwd.setText("");
    }

    @OnClick(R.id.iv_setting)
    public void onClickSetting(View view) {
        // A device may offer no settings activity, and starting it would then throw, so the error
        // is only printed.
        try {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
