package com.google.android.appflow;

/**
 * Base of the item-action controllers: holds the host activity they act on.
 */
public abstract class BaseController {

    protected final BaseAdActivity activity;

    public BaseController(BaseAdActivity activity) {
        this.activity = activity;
    }
}
