/*
 * Receives guide results: entries plus server time, or an error message.
 */
package com.brivetor.media.mvp.view.play;

import com.brivetor.media.bean.EpgInfoBean;

import java.util.List;

public interface PlayerView {

    void getEpgInfoSuccess(List<EpgInfoBean> epgInfoBeans, long now);

    void getEpgInfoFail(String msg);
}
