/*
 * A process-wide one-key-login coordinator that init must create exactly once before getInstance
 * is used. The constructor loads the provider right away if the EULA is already agreed. Otherwise
 * it registers on EventBus and loads the provider when an EulaEvent arrives on the main thread.
 * The provider's environment-ready callback is fanned out to every listener added through
 * addEnvOkListener. isEnvOk and preInitEnv delegate to the provider only when one was loaded, and
 * report false or do nothing otherwise.
 */
package com.elnenex.sandbox.onekeylogin;

import android.content.Context;
import android.util.Log;

import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.model.apps.EulaEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneKeyLoginManager {
    private static final String TAG = OneKeyLoginManager.class.getSimpleName();

    /**
     * Holds registered listeners without nulls or duplicates; notifyEnvOk iterates a copy, so
     * listeners may add or remove themselves during a callback.
     */
    private final List<IOneKeyLoginProvider.OnEnvOkListener> mEnvOkListeners = new ArrayList<>();

    private static OneKeyLoginManager sInstance;
    private IOneKeyLoginProvider provider;
    private final Context mContext;

    private static final String ONE_KEY_LOGIN_PROVIDER =
            "com.elnenex.sandbox.onekeylogin.UmengOneKeyLoginProvider";

    /**
     * Throws until init has run.
     */
    public static OneKeyLoginManager getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("You must call init first!!!");
        }
        return sInstance;
    }

    /**
     * A second call throws instead of replacing the existing instance.
     */
    public static void init(Context context) {
        if (sInstance != null) {
            throw new RuntimeException("You should call init only once!!!");
        }
        sInstance = new OneKeyLoginManager(context);
    }

    private OneKeyLoginManager(Context context) {
        mContext = context;
        if (AppConfig.isEulaAgreed()) {
            Log.d(TAG, "[ctor] init providers");
            initProvider(ONE_KEY_LOGIN_PROVIDER);
        } else {
            // Registration is what lets onEulaEvent fire later; without it the provider would
            // never be loaded in this branch.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Loads the provider class by name through reflection and hooks its ready callback. Any
     * exception from loading, casting, init or listener setup is logged and swallowed, so callers
     * must cope with getProvider returning null.
     */
    private void initProvider(String classPath) {
        try {
            Class clazz = Class.forName(classPath);
            provider = (IOneKeyLoginProvider) clazz.newInstance();
            provider.init(mContext);
            provider.setEnvOkListener(new IOneKeyLoginProvider.OnEnvOkListener() {
                @Override
                public void onEnvOk() {
                    notifyEnvOk();
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "initProviders failed ", e);
            // ignore
        }
    }

    private void notifyEnvOk() {
        // Each listener runs in its own try block, so one throwing listener does not stop the
        // rest.
        for (IOneKeyLoginProvider.OnEnvOkListener listener : new ArrayList<>(mEnvOkListeners)) {
            try {
                listener.onEnvOk();
            } catch (Throwable t) {
                Log.w(TAG, "notifyEnvOk failed", t);
            }
        }
    }

    public void addEnvOkListener(final IOneKeyLoginProvider.OnEnvOkListener listener) {
        if (listener != null && !mEnvOkListeners.contains(listener)) {
            mEnvOkListeners.add(listener);
        }
    }

    /** The loaded provider, or null. */
    public IOneKeyLoginProvider getProvider() {
        return provider;
    }

    /**
     * Returns false until a provider has been loaded.
     */
    public boolean isEnvOk() {
        if (provider == null) {
            return false;
        }
        return provider.isEnvOk();
    }

    /**
     * Runs on the main thread and loads the provider only when none exists yet, so repeated
     * EulaEvents are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEulaEvent(EulaEvent event) {
        if (provider == null) {
            Log.d(TAG, "[onEulaEvent] init providers");
            initProvider(ONE_KEY_LOGIN_PROVIDER);
        } else {
            Log.d(TAG, "[onEulaEvent] ignore");
        }
    }

    /**
     * Does nothing when no provider was loaded.
     */
    public void preInitEnv() {
        Log.d(TAG, "preInitEnv");
        if (provider != null) {
            Log.d(TAG, "provider is init.");
            provider.preInitEnv();
        }
    }

    public void removeEnvOkListener(IOneKeyLoginProvider.OnEnvOkListener listener) {
        if (listener != null) {
            mEnvOkListeners.remove(listener);
        }
    }
}
