package com.mm.entity;

/**
 * The error of a failed device query; -7777 when the user list could not be read.
 */
public class QueryResult {
    public int error;
}
