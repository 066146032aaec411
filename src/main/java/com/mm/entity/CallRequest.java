package com.mm.entity;

/**
 * What a device call fills: the config object to parse into and the error when it fails.
 */
public class CallRequest {
    public Object data;
    public int error;
}
