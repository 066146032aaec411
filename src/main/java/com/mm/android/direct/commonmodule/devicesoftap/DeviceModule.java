package com.mm.android.direct.commonmodule.devicesoftap;

/**
 * The app module ("DOOR", "ALARM" ...) a soft-AP add was started from.
 */
public class DeviceModule {
    private final String name;

    public DeviceModule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
