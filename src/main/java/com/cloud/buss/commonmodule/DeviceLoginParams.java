/*
 * Holds the login parameters for one device: serial, login type, port, user and password, plus a
 * list of extra P2P entries. LoginSAASModule builds these objects and serialises lists of them
 * with Gson, so the field names as written become the JSON keys.
 */
package com.cloud.buss.commonmodule;

import java.util.ArrayList;
import java.util.List;

/*
 * 添加设备登录consts所需参数
 * */
public class DeviceLoginParams {
    String Sn;
    int Type;
    int Port;
    String User;
    String Pwd;
    /**
     * The constructor starts this as an empty list. setExtP2PInfo replaces the list instead of
     * adding to it.
     */
    List<ExtP2PInfo> extP2PInfo;

    public DeviceLoginParams(String sn, int type, int port, String user, String pwd) {
        this.Sn = sn;
        this.Type = type;
        this.Port = port;
        this.User = user;
        this.Pwd = pwd;

        this.extP2PInfo = new ArrayList<>();
    }

    public List<ExtP2PInfo> getExtP2PInfo() {
        return extP2PInfo;
    }

    public int getPort() {
        return Port;
    }

    public String getPwd() {
        return Pwd;
    }

    public String getSn() {
        return Sn;
    }

    public int getType() {
        return Type;
    }

    public String getUser() {
        return User;
    }

    public void setExtP2PInfo(List<ExtP2PInfo> extP2PInfo) {
        this.extP2PInfo = extP2PInfo;
    }

    public void setPort(int port) {
        Port = port;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }

    public void setSn(String sn) {
        Sn = sn;
    }


    public void setType(int type) {
        Type = type;
    }

    public void setUser(String user) {
        User = user;
    }


}
