/*
 * Server calls whose results reach the caller asynchronously through SubscriberOnListener.
 */
package com.brivetor.media.mvp.model;

import com.brivetor.media.net.subscribers.SubscriberOnListener;

public interface ITvModel {

    /**
     * Sends the account and error text to the given path.
     */
    void report(String path, String account, String error, SubscriberOnListener listener);

    /**
     * 登录，onSucceed 得到服务器的整个应答（code 0 为成功）
     */
    void login(String account, String password, SubscriberOnListener listener);

    /**
     * 加载欢迎页、首页配置、菜单和频道到 TvApplication
     */
    void loadAppData(SubscriberOnListener listener);

    /**
     * 频道节目单，onSucceed 得到整个应答（data 和 now）
     */
    void getEpgInfo(String epg, SubscriberOnListener listener);

    /**
     * 视频菜单下的影片列表
     */
    void getMovies(String menuId, SubscriberOnListener listener);
}
