package com.mm.android.direct.gdmssphone.baseclass;

/**
 * Marks an activity that takes calls from the BaseFragments it hosts.
 */
public interface ActivityCallback {
}
