package com.cloud.nosaas.base;

import com.google.gson.annotations.SerializedName;

/** The envelope of a cloud answer: its Result code and Msg, and the data parsed from it. */
public class BaseResponse<T> {
    @SerializedName("Result")
    private int result;
    @SerializedName("Msg")
    private String msg;
    private transient T data;

    public int getResult() { return result; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
