package com.mm.android.direct.cctv.push;

/**
 * A monitor a thread waits on until a pushed result arrives; done tells whether it has.
 */
public class PushWaiter {
    private boolean done;

    public PushWaiter(boolean done) {
        this.done = done;
    }

    public void setDone() {
        done = true;
    }
}
