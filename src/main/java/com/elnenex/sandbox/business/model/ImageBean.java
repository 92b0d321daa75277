/*
 * Carries an image's url and colour as Gson reads them, and can also pass them through a Parcel.
 */
package com.elnenex.sandbox.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An image address with the colour shown while it loads.
 */
public class ImageBean implements IGsonBean, Parcelable {
    @SerializedName("url")
    private String url;
    @SerializedName("color")
    private String color;

    /**
     * Reads url and then colour, the same order writeToParcel writes them. The two methods must
     * change together, or the fields come back swapped.
     */
    protected ImageBean(Parcel in) {
        url = in.readString();
        color = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getColor() {
        return color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        // Returns 0 because neither field is a file descriptor.
        return 0;
    }

    /**
     * Android's Parcelable contract finds this static field by name and uses it to rebuild
     * ImageBean objects and arrays.
     */
    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
