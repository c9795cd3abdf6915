package com.brivetor.media.mvp.view.dialog;

/**
 * 点播退出：返回 type 257 下一集，258 退出，259 继续观看
 */
public class VideoExitDialogActivity extends HistoryExitDialogActivity {

    @Override
    protected String[] getLabels() {
        return new String[]{"下一集", "退出", "继续观看"};
    }
}
