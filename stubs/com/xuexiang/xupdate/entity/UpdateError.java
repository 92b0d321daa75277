// Stand-in for XUpdate's UpdateError: an error code, and the message of each code the stand-in raises.
package com.xuexiang.xupdate.entity;

import android.util.SparseArray;

public class UpdateError extends Throwable {
    private static final SparseArray<String> sMessages = new SparseArray<>();

    static {
        sMessages.append(2000, "The update check failed");
        sMessages.append(2004, "No new version");
        sMessages.append(2006, "The update information could not be read");
        sMessages.append(4000, "The download failed");
        sMessages.append(5000, "The installation failed");
    }

    private final int mCode;

    /**
     * Sole constructor; XUpdate's UpdateError also takes the code alone.
     */
    public UpdateError(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
