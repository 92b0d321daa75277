/*
 * Holds the code and message that Gson fills from each reply. Subclasses such as
 * WrapperResponseModel add the payload on top of these.
 */
package com.elnenex.sandbox.business.model;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server answer: code 0 is success, any other code comes with a message.
 */
public class BaseResponseModel implements IGsonBean {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
