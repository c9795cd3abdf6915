/*
 * Shows three choice buttons, returns the pressed one as an int "type" result, then closes.
 * Subclasses change only the labels through getLabels, so each returned code stays tied to its
 * button position.
 */
package com.brivetor.media.mvp.view.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brivetor.media.R;
import com.brivetor.media.base.BaseActivity;

/**
 * 回看退出：返回 type 257 返回直播，258 节目列表，259 退出
 */
public class HistoryExitDialogActivity extends BaseActivity {

    /**
     * Must return at least three labels, one per button, in the order of ids.
     */
    protected String[] getLabels() {
        return new String[]{"返回直播", "节目列表", "退出"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice);
        int[] ids = {R.id.btn_one, R.id.btn_two, R.id.btn_three};
        String[] labels = getLabels();
        for (int i = 0; i < ids.length; i++) {
            // The first button gives 257, the second 258 and the third 259.
            final int type = 257 + i;
            Button button = findViewById(ids[i]);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("type", type));
                    finish();
                }
            });
        }
    }
}
