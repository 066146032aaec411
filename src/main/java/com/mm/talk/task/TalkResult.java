package com.mm.talk.task;

/**
 * The outcome of starting a talk: 0 on success, a login error or 5 when the talk didn't start.
 */
public class TalkResult {
    public int code;
}
