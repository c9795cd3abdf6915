/*
 * Creates a presenter through createPresenter and attaches this activity as its view before
 * BaseActivity's setup runs, then detaches it after destruction.
 */
package com.brivetor.media.base;

import android.os.Bundle;

public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends BaseActivity {

    protected P mPresenter;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        // Unchecked cast: the subclass must implement V.
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }
}
