/*
 * A named group holding channel ids mapped to strings, with the ids readable as an ordered list.
 */
package com.mm.device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceGroup {

    private int id;
    private String name;

    private Map<Integer, String> channelMap = new LinkedHashMap<Integer, String>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelMap(Map<Integer, String> channelMap) {
        this.channelMap = channelMap;
    }

    public String getName() {
        return name;
    }

    public Map<Integer, String> getChannelMap() {
        return channelMap;
    }

    /**
     * Copies the map's keys into a new list. With the default LinkedHashMap they come out in
     * insertion order, e.g. puts of 5 then 2 give [5, 2]. A map passed to setChannelMap replaces
     * it, and the order then follows that map.
     */
    public List<Integer> getChannelIds() {
        List<Integer> channelIds = new ArrayList<>();
        Iterator iterator = channelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            channelIds.add((Integer) entry.getKey());
        }
        return channelIds;
    }

}
