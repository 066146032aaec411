package com.mm.audiotalk.target;

/**
 * Where a talk goes, written as the JSON text the native talker is made from.
 */
public interface ITalkTarget {
    String toJsonString();
}
