/*
 * Supplies view models that need an API object. One shared factory instance, built lazily with
 * ApiClient.getShopApi(), hands the same BusinessApi to every BaseAPIViewModel subclass it
 * creates. All other classes are passed to the default no-argument factory.
 */
package com.elnenex.sandbox.business.base.mvvm;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.elnenex.sandbox.business.host.BusinessApi;
import com.elnenex.sandbox.business.network.ApiClient;

import java.lang.reflect.InvocationTargetException;

public class APIViewModelFactory extends ViewModelProvider.NewInstanceFactory {
   private BusinessApi api;

    private APIViewModelFactory(BusinessApi api) {
        this.api = api;
    }

    private static class Holder {
        /**
         * Class initialization runs on the first create() call, so the API is fetched only once,
         * lazily, and the JVM guarantees a single instance across threads.
         */
        private static final APIViewModelFactory instance = new APIViewModelFactory(ApiClient.getShopApi());
    }

    public static APIViewModelFactory create() {
        return Holder.instance;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (BaseAPIViewModel.class.isAssignableFrom(modelClass)) {
            try {
                // The model needs a public constructor taking exactly one BusinessApi. Otherwise
                // NoSuchMethodException is rethrown unchecked, with the exception message appended
                // directly after the class name.
                return modelClass.getConstructor(BusinessApi.class).newInstance(api);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create instance of class: " + modelClass.getCanonicalName() + e.getLocalizedMessage());
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create instance of class: " + modelClass.getCanonicalName() + e.getLocalizedMessage());
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Cannot create instance of class: " + modelClass.getCanonicalName() + e.getLocalizedMessage());
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Cannot create instance of class: " + modelClass.getCanonicalName() + e.getLocalizedMessage());
            }
        }

        return super.create(modelClass);
    }
}
