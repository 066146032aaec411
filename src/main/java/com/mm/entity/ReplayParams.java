package com.mm.entity;

/**
 * Which user and which of its rights a rights check asks about.
 */
public class ReplayParams {
    public String userName;
    public String rightName;
    public String[] rightNames;
}
