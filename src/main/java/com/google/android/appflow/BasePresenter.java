package com.google.android.appflow;

/**
 * Base of the screen presenters: holds the host activity and the view the presenter drives.
 */
public abstract class BasePresenter<V> {

    protected final BaseAdActivity activity;
    protected final V view;

    public BasePresenter(BaseAdActivity activity, V view) {
        this.activity = activity;
        this.view = view;
    }
}
