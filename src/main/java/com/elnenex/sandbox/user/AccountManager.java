/*
 * Keeps the signed-in user as JSON text under "user_info" in the "account" preferences and
 * rebuilds a UserInfo from it on every getUserInfo. login and loginThirdParty store the server's
 * data on a 200 answer through keepToken, refreshUserInfo merges new profile fields into the
 * stored copy, and logout removes it. After each sign-in or sign-out, shareHeaders pushes the
 * bearer token, or no header, to ApiClient. Each server call runs on its own new thread; all
 * except refreshUserInfo report through mMainHandler, so their callbacks run on the main thread.
 */
package com.elnenex.sandbox.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.business.network.ApiClient;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.onekeylogin.OneKeyLoginManager;
import com.elnenex.sandbox.user.data.EmptyHolder;
import com.elnenex.sandbox.vm.message.EnabledFlag;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * The signed-in account, kept in the "account" preferences; null when nobody is signed in. The
 * server calls run on a worker thread and answer their callbacks on the main thread.
 */
public class AccountManager {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final AccountManager sInstance = new AccountManager();
    /**
     * Bound to the main looper; worker threads post their callbacks through it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** The account as the server describes it: the token of the sign-in and the user's profile. */
    public static class UserInfo implements Parcelable {
        public long id;
        public String username;
        public String accessToken;
        public String refreshToken;
        public String tokenType;
        public String scope;
        public long expiresIn;
        public String phone;
        public boolean phoneVerified;
        public String email;
        public boolean emailVerified;
        public long gold;
        public String promote_code;
        public int promote_success_times;
        public long promote_total_awards;

        public UserInfo() {
        }

        /**
         * A missing string key becomes null through the explicit fallback; missing numbers become
         * 0 and missing booleans false.
         */
        UserInfo(JSONObject json) {
            id = json.optLong("id");
            username = json.optString("username", null);
            accessToken = json.optString("accessToken", null);
            refreshToken = json.optString("refreshToken", null);
            tokenType = json.optString("tokenType", null);
            scope = json.optString("scope", null);
            expiresIn = json.optLong("expiresIn");
            phone = json.optString("phone", null);
            phoneVerified = json.optBoolean("phoneVerified");
            email = json.optString("email", null);
            emailVerified = json.optBoolean("emailVerified");
            gold = json.optLong("gold");
            promote_code = json.optString("promote_code", null);
            promote_success_times = json.optInt("promote_success_times");
            promote_total_awards = json.optLong("promote_total_awards");
        }

        /**
         * Writes every field. In the platform's org.json, putting a null value removes the key, so
         * null strings are left out and read back as null.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id).put("username", username).put("accessToken", accessToken).put("refreshToken", refreshToken)
                        .put("tokenType", tokenType).put("scope", scope).put("expiresIn", expiresIn)
                        .put("phone", phone).put("phoneVerified", phoneVerified).put("email", email)
                        .put("emailVerified", emailVerified).put("gold", gold).put("promote_code", promote_code)
                        .put("promote_success_times", promote_success_times)
                        .put("promote_total_awards", promote_total_awards);
            } catch (Exception ignored) {
            }
            return json;
        }

        /**
         * The parcel holds the JSON text from toJson; unreadable text throws here, and CREATOR
         * turns that into null.
         */
        protected UserInfo(Parcel in) throws Exception {
            this(new JSONObject(in.readString()));
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(toJson().toString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel in) {
                try {
                    return new UserInfo(in);
                } catch (Exception e) {
                    // An unreadable parcel yields a null entry instead of an exception.
                    return null;
                }
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };
    }

    public interface LoginCallback {
        void onLoginResult(ServerApi.ApiResponse response);
    }

    public interface CaptchaCallback {
        void onResult(ServerApi.CaptchaResponse result);
    }

    public interface RegisterCallback {
        /** result: the server's code (200 ok), or -1 when it could not be reached. */
        void onResult(int result, String errorMsg);
    }

    public static AccountManager getInstance() {
        return sInstance;
    }

    private static SharedPreferences getPreferences() {
        // Looked up on each call through the application context, so it works from the worker
        // threads too.
        return X8Application.getAppContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    private static ServerApi getServerApi() {
        // A new ServerApi is built for each call; nothing is shared between threads.
        return new ServerApi(X8Application.getAppContext());
    }

    /** Brings the signed-in user's profile up to date with the server. */
    public void init() {
        // Headers are set first from the stored account, so ApiClient carries the token before the
        // refresh ends.
        shareHeaders();
        if (getUserInfo() != null) {
            refreshUserInfo();
        }
    }

    /** Hands the business part (the shop) the signed-in user's bearer token, as the web pages send it. */
    private void shareHeaders() {
        UserInfo info = getUserInfo();
        // An empty map when signed out clears the header; for example, token "abc" gives "Bearer
        // abc".
        ApiClient.setHeaders(info == null ? Collections.emptyMap() : Collections.singletonMap("Authorization", "Bearer " + info.accessToken));
    }

    public UserInfo getUserInfo() {
        // Null when nobody has signed in, or after logout.
        String saved = getPreferences().getString("user_info", null);
        if (saved == null) {
            return null;
        }
        try {
            return new UserInfo(new JSONObject(saved));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isPhoneLoginAvailable() {
        return OneKeyLoginManager.getInstance().isEnvOk();
    }

    /** Forgets the account and tells the listeners (the flag: the sign-out ends the account's chances). */
    public void logout() {
        // Removed before shareHeaders reads the account, so the header is cleared.
        getPreferences().edit().remove("user_info").commit();
        shareHeaders();
        // Posted from whatever thread calls logout; refreshUserInfo calls it from its worker
        // thread.
        EventBus.getDefault().post(new EnabledFlag(true));
    }

    /** Signs in with a username and password; a 200 answer keeps its token, then the profile follows. */
    public void login(final String username, final String password, final String invitationCode, final LoginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // keepToken runs on the worker thread before the answer is posted, so the account
                // is already stored when the callback runs.
                answer(callback, keepToken(getServerApi().login(username, password, invitationCode)));
            }
        }, "AccountLogin").start();
    }

    /** provider: "wechat" (extra code), "qq" (extra openid, access_token) or "phone" (extra token: the carrier's one-key token). */
    public void loginThirdParty(final String provider, final Map<String, String> extra, final LoginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                answer(callback, keepToken(getServerApi().loginThirdParty(provider, extra)));
            }
        }, "AccountLogin").start();
    }

    private ServerApi.ApiResponse keepToken(ServerApi.ApiResponse response) {
        // Only a 200 answer with data is stored, and the whole data object is stored as is; any
        // other answer, including null, leaves the current account untouched.
        if (response != null && response.code == 200 && response.data != null) {
            getPreferences().edit().putString("user_info", response.data.toString()).commit();
            shareHeaders();
        }
        return response;
    }

    private void answer(final LoginCallback callback, final ServerApi.ApiResponse response) {
        // The callback runs on the main thread and may receive null when the server gave no
        // answer.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult(response);
            }
        });
    }

    /**
     * Reads the signed-in user's profile from the server, keeps it and posts EmptyHolder (signed
     * in); an unknown token (401) signs out.
     */
    public void refreshUserInfo() {
        // The account is read once, before the thread starts, and the reply is merged into this
        // snapshot.
        final UserInfo info = getUserInfo();
        if (info == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerApi.ApiResponse response = getServerApi().getUserInfo(info.accessToken);
                // A null response, meaning no answer, changes nothing.
                if (response != null && response.code == 401) {
                    logout();
                } else if (response != null && response.code == 200 && response.data != null) {
                    // Starts from the stored fields and overwrites them with every key in the
                    // reply, so fields the reply lacks, such as the tokens, survive; for example,
                    // a reply of {gold: 50} changes only gold.
                    JSONObject json = info.toJson();
                    try {
                        for (java.util.Iterator<String> keys = response.data.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            json.put(key, response.data.get(key));
                        }
                    } catch (Exception ignored) {
                    }
                    // Passing through UserInfo drops keys it does not know before saving.
                    getPreferences().edit().putString("user_info", new UserInfo(json).toJson().toString()).commit();
                    // Posted from the worker thread; subscribers pick their own thread mode.
                    EventBus.getDefault().post(new EmptyHolder());
                }
            }
        }, "AccountRefresh").start();
    }

    public void requestCaptcha(final int type, final int width, final int height, final CaptchaCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result may be null; requestImageCaptcha treats null as no answer.
                final ServerApi.CaptchaResponse result = getServerApi().requestCaptcha(type, width, height);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }, "AccountCaptcha").start();
    }

    public void register(final int type, final String username, final String password, final String email,
                         final String captchaToken, final String captchaContent, final RegisterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ServerApi.ApiResponse response = getServerApi().register(type, username, password, email, captchaToken, captchaContent);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // -1 stands for no response, in which case the message is null; otherwise
                        // the server's code and message are passed through.
                        callback.onResult(response == null ? -1 : response.code, response == null ? null : response.message);
                    }
                });
            }
        }, "AccountRegister").start();
    }

    /** The server refused the access token (401): the account is signed out. */
    public void onUnauthorized() {
        // Signs out exactly as logout does: the stored account, the header and the EnabledFlag
        // event.
        logout();
    }
}
