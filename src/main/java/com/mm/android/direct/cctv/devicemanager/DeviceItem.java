/*
 * Plain holder for three string fields, id, name and address, each with a getter and setter;
 * DeviceListAdapter reads only the name when it binds a row.
 */
package com.mm.android.direct.cctv.devicemanager;

class DeviceItem {
    private String id;
    private String name;
    private String address;
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
}
