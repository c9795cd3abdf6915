/*
 * Shows a two-button exit confirmation on the shared choice layout. Each button first dismisses
 * the dialog and then, if a listener was set, calls onLeftClick for exit or onRightClick for
 * cancel.
 */
package com.brivetor.media.mvp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brivetor.media.R;

/**
 * 退出确认：左边退出，右边取消
 */
public class ExitDialog extends Dialog {

    private OnExitListener onExitListener;

    public ExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice);
        Button btnExit = findViewById(R.id.btn_one);
        Button btnCancel = findViewById(R.id.btn_two);
        // The layout has three buttons; only the first two are used here.
        findViewById(R.id.btn_three).setVisibility(View.GONE);
        btnExit.setText("退出");
        btnCancel.setText("取消");
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onExitListener != null) onExitListener.onLeftClick();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onExitListener != null) onExitListener.onRightClick();
            }
        });
        // Focus starts on cancel, so an immediate confirm press cancels rather than exits.
        btnCancel.requestFocus();
    }

    /**
     * Can be set before or after the dialog is shown, because the click handlers read the field at
     * click time.
     */
    public void setOnExitListener(OnExitListener onExitListener) {
        this.onExitListener = onExitListener;
    }

    public interface OnExitListener {
        void onLeftClick();

        void onRightClick();
    }
}
