/*
 * Callbacks for a request's start, result, coded error and end.
 */
package com.brivetor.media.net.subscribers;

/**
 * 网络请求回调，都在主线程
 */
public interface SubscriberOnListener {

    void onStart();

    void onSucceed(Object object);

    void onError(int code, String message);

    void onFinished();
}
