/*
 * Singleton that turns two string-array resources into lists of cities and time zones, each item's
 * id being its index in the array. Cities are rebuilt into one shared list on every getCities
 * call, while zones load once and are reused. Both getters return the internal list itself.
 */
package com.mm.android.direct.cloud.helper;

import android.content.Context;

import com.mm.android.direct.qseeplus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RegionList implements Serializable {
    public static class CityItem implements Serializable {
        public int id;
        public String name;
        public String timeZone;

        public CityItem(int id, String name, String timeZone) {
            this.id = id;
            this.name = name;
            this.timeZone = timeZone;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTimeZone() {
            return timeZone;
        }

        @Override
        public String toString() {
            return "City{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", timeZone='" + timeZone + '\'' +
                    '}';
        }
    }

    public static class TimeZoneItem implements Serializable {
        public int id;
        public String name;

        public TimeZoneItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private RegionList() {}
    private final static RegionList instance = new RegionList();
    public static final RegionList getInstance() {
        return instance;
    }

    private List<CityItem> cities = new ArrayList<>();
    private List<TimeZoneItem> zones = new ArrayList<>();
    public List<CityItem> getCities(Context ctx) {
        // Clearing first keeps repeated calls from duplicating entries, but it also empties and
        // refills any list a caller kept from an earlier call.
        cities.clear();
        String[] data = ctx.getResources().getStringArray(R.array.city_list);
        for (int i = 0; i < data.length; i++) {
            String afterSplit = data[i];
            // Each entry is split on "::" into time zone then name, so "A::B" gives timeZone A and
            // name B. An entry without "::" throws ArrayIndexOutOfBoundsException at the next
            // line.
            String[] timeZoneAnCityName = afterSplit.split("::");

            CityItem cityItem = new CityItem(i, timeZoneAnCityName[1], timeZoneAnCityName[0]);
            cities.add(cityItem);
        }
        return cities;
    }

    public List<TimeZoneItem> getZones(Context ctx) {
        // Loads only while the list is empty, so later calls ignore ctx and return the cached
        // items.
        if(zones.size() == 0){
            String[] data = ctx.getResources().getStringArray(R.array.zone_list);
            for(int i = 0; i < data.length; i++){
                TimeZoneItem zoneItem = new TimeZoneItem(i, data[i]);
                zones.add(zoneItem);
            }
        }
        return zones;
    }
}
