package com.mm.android.direct.alarm.box;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper.SceneMode;
import com.mm.device.AlarmPart;
import com.mm.device.ChannelGroup;

import java.util.ArrayList;

/**
 * The parts of an alarm box with a switch each for whether the part belongs to one scene mode.
 * The switches write the scene mask of the box's own part objects.
 */
public class BoxModeFragment extends Fragment {

    private ArrayList<AlarmPart> devices = new ArrayList<AlarmPart>();
    private SceneMode mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = (SceneMode) getArguments().getSerializable("mode");
        ChannelGroup box = (ChannelGroup) getArguments().getSerializable("alarmBoxInfo");
        if (box != null && box.getChannels() != null) {
            devices = box.getChannels();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        DeviceListAdapter adapter = new DeviceListAdapter(getActivity());
        adapter.updateDevices(devices, mode);
        listView.setAdapter(adapter);
        return listView;
    }

    public ArrayList<AlarmPart> getDevices() {
        return devices;
    }
}
