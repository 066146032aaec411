/*
 * Read-only holder pairing an action string with an Intent; nothing here assigns either field.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Intent;

public class ActionInfo {
    private String action;

    private Intent intent;

    public String getAction() {
        return action;
    }

    public Intent getIntent() {
        return intent;
    }
}
