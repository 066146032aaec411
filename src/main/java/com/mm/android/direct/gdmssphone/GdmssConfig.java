package com.mm.android.direct.gdmssphone;

/**
 * App-wide tuning: worker pools are sized from the processor count.
 */
public class GdmssConfig {
    public static final int THREAD_POOL_BASE = Math.max(2, Runtime.getRuntime().availableProcessors());
}
