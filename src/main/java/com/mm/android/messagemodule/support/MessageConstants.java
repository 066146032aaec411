package com.mm.android.messagemodule.support;

/**
 * Shared message-module values: the catalog key name and page size.
 */
public class MessageConstants {

    public static String catalogName = "Message_Catalog";
    public static int pageSize = 20;
}
