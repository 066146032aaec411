/*
 * An event that carries a result in one of three shapes, under the type string passed to the base
 * event: two ints, a Bundle or any object.
 */
package com.mm.android.mobilecommon.eventbus.event.b;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * Each constructor fills either arg1 and arg2, extras, or data. The rest stay at 0 or null.
 */
public class ResultEvent extends BaseEvent {
    int arg1;
    int arg2;
    Object data;
    Bundle extras;

    public ResultEvent(String type) {
        super(type);
    }

    public ResultEvent(String type, int arg1, int arg2) {
        super(type);
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public ResultEvent(String type, Bundle extras) {
        super(type);
        this.extras = extras;
    }

    /**
     * The overload is chosen by static type: a Bundle passed as Object lands here in data. A bare
     * null argument picks the Bundle constructor, which is the more specific one.
     */
    public ResultEvent(String type, Object data) {
        super(type);
        this.data = data;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public Object getData() {
        return data;
    }
}
