/*
 * Holds the attached view; mView is null before attach and after detach.
 */
package com.brivetor.media.base;

public class BasePresenter<V> {

    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
