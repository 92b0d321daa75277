/*
 * Lets each endpoint reuse the code and message envelope while giving its own payload the type T.
 */
package com.elnenex.sandbox.business.model;

import com.google.gson.annotations.SerializedName;

/**
 * A server answer that carries its payload under "data".
 */
public class WrapperResponseModel<T> extends BaseResponseModel {
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
