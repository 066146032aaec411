/*
 * Data source behind the camera picking screen: it builds the rows from an intent, expands or
 * collapses them, and saves the picks into the group.
 */
package com.mm.android.direct.cctv.favorite.model;

import android.content.Intent;

import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.device.DeviceGroup;

import java.util.List;

public interface CameraSource {

    List<ListElement> loadCameras(Intent intent);

    List<ListElement> toggleExpand(List<ListElement> oldListData, int position);

    void saveCameras(List<ListElement> selected);

    DeviceGroup getGroup();

    List<ListElement> getCameras();
}
