package com.elnenex.sandbox.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.vm.message.EnabledFlag;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The signed-in account, kept in the "account" preferences; null when nobody is signed in.
 */
public class AccountManager {
    private static final AccountManager sInstance = new AccountManager();

    public static class UserInfo implements Parcelable {
        public String username;
        public String accessToken;

        public UserInfo() {
        }

        protected UserInfo(Parcel in) {
            username = in.readString();
            accessToken = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(username);
            dest.writeString(accessToken);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel in) {
                return new UserInfo(in);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };
    }

    public static AccountManager getInstance() {
        return sInstance;
    }

    private static SharedPreferences getPreferences() {
        return X8Application.getAppContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public UserInfo getUserInfo() {
        String saved = getPreferences().getString("user_info", null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            UserInfo info = new UserInfo();
            info.username = json.optString("username");
            info.accessToken = json.optString("accessToken");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** Forgets the account and tells the listeners (the flag: the sign-out ends the account's chances). */
    public void logout() {
        getPreferences().edit().remove("user_info").commit();
        EventBus.getDefault().post(new EnabledFlag(true));
    }

    /** The server refused the access token (401): the account is signed out. */
    public void onUnauthorized() {
        logout();
    }
}
