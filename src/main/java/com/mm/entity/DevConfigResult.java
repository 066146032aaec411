package com.mm.entity;

/**
 * The structures a numbered device config is read into.
 */
public class DevConfigResult {
    public Object[] results;
    public int error;
}
