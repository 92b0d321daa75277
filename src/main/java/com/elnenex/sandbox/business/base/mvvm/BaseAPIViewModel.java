/*
 * Base view model that keeps the business API given to its constructor, for subclasses to call.
 */
package com.elnenex.sandbox.business.base.mvvm;

import com.elnenex.sandbox.business.host.BusinessApi;

/**
 * A view model that APIViewModelFactory hands the business API.
 */
public class BaseAPIViewModel extends BaseViewModel {
    protected final BusinessApi api;

    public BaseAPIViewModel(BusinessApi api) {
        this.api = api;
    }
}
