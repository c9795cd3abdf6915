/*
 * Fetches a channel's program guide through the TV model and hands the parsed result to the
 * attached PlayerView. The model's reply is a JSON object: its "data" array becomes a list of
 * EpgInfoBean and its "now" field is passed along as the server's current time. Errors are
 * forwarded as the message only.
 */
package com.brivetor.media.mvp.precenter;

import com.brivetor.media.base.BasePresenter;
import com.brivetor.media.bean.EpgInfoBean;
import com.brivetor.media.mvp.model.ITvModel;
import com.brivetor.media.mvp.model.TvModelImpl;
import com.brivetor.media.mvp.view.play.PlayerView;
import com.brivetor.media.net.subscribers.SubscriberOnListener;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PlayerPresenter extends BasePresenter<PlayerView> {

    private ITvModel tvModel = new TvModelImpl();

    /**
     * 节目单，时间单位为毫秒
     */
    public void getEpgInfo(String epg) {
        tvModel.getEpgInfo(epg, new SubscriberOnListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(Object object) {
                JsonObject json = (JsonObject) object;
                // The "data" array is turned back into text so GsonFormatUtil can parse it with
                // the list type token.
                List<EpgInfoBean> list = GsonFormatUtil.formatJson(json.get("data").toString(), new TypeToken<List<EpgInfoBean>>(){}.getType());
                // The view can be null when the reply arrives; the result is then dropped.
                if (mView != null) {
                    mView.getEpgInfoSuccess(list, json.get("now").getAsLong());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (mView != null) {
                    mView.getEpgInfoFail(message);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
