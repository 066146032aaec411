/*
 * Supplies the list of favorite device groups.
 */
package com.mm.android.direct.cctv.favorite.model;

import com.mm.device.DeviceGroup;

import java.util.List;

public interface GroupSource {

    List<DeviceGroup> loadGroups();
}
