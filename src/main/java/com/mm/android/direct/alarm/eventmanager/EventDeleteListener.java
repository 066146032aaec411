/*
 * Neither callback takes arguments, so the implementer must know what to delete.
 */
package com.mm.android.direct.alarm.eventmanager;

/**
 * Answers of EventDeleteDialogFragment.
 */
public interface EventDeleteListener {
    void onDeleteClick();

    void onOutsideClick();
}
