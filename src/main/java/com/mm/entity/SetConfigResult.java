package com.mm.entity;

/**
 * The error of a failed config write.
 */
public class SetConfigResult {
    public int error;
}
