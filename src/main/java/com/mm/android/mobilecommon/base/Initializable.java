package com.mm.android.mobilecommon.base;

import android.content.Context;

/**
 * A component set up once with the application context.
 */
public interface Initializable {
    void init(Context context);
}
