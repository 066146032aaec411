package com.mm.entity;

/**
 * The count an alarm input or output query returned.
 */
public class IoControlResult {
    public int state;
    public int error;
}
