/*
 * Abstracts reading and writing one string setting, one boolean setting and one int setting.
 */
package com.mm.android.direct.more.d;

public interface PreferenceStore {
    String getStringValue();

    void setStringValue(String value);

    void setBooleanValue(boolean value);

    void setIntValue(int value);

    int getIntValue();

    boolean getBooleanValue();
}
