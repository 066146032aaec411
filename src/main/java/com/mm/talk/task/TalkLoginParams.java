package com.mm.talk.task;

import com.mm.Component.Login.LoginHandle;

/**
 * The session a talk runs over and, for a forwarded talk, the target channel id.
 */
public class TalkLoginParams {
    public LoginHandle handle;
    public boolean transfer;
    public String targetId;
}
