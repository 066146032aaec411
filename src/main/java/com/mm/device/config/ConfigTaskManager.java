/*
 * A process-wide singleton that starts device configuration tasks and forwards their results to
 * one listener. Each public query or set method creates a new task, passes this manager as its
 * callback and executes it. The task's result then arrives at the matching onResult overload,
 * which calls the corresponding ConfigListener method. The overloads are told apart by parameter
 * list only: (int, caps), (int, param), (int, boolean, info), (int, int) and (int). A listener
 * must be set before results arrive, or they are dropped.
 */
package com.mm.device.config;

import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM;
import com.mm.device.DeviceInfo;

public class ConfigTaskManager implements CoaxialCapsTask.Callback, PirAlarmParamTask.Callback,
                                          CoaxialLightTask.Callback ,ChannelCountTask.Callback,PirAlarmSetTask.Callback {
    /**
     * Only one listener is held. setListener replaces it, so results from tasks that are still
     * running go to whichever listener is current when they finish.
     */
    private ConfigListener listener = null;

    private ConfigTaskManager() {

    }

    public static ConfigTaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class creates the instance on first use of getInstance, and class initialization
     * keeps that creation to one instance.
     */
    private static class InstanceHolder {
        private static final ConfigTaskManager INSTANCE = new ConfigTaskManager();
    }

    public interface ConfigListener {
        void onCoaxialCaps(int error, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps);

        void onPirAlarm(int error, NET_OUT_GET_PIR_ALARM_PARAM param);

        void onCoaxialLightSet(int result);

        void onCoaxialLight(int result, NET_CFG_COAXIAL_LIGHT_INFO info);

        void onChannelCount(int result,int state);//0-未获取到通道信息 1-通道在范围内，2-通道在范围外

        void onPirAlarmSet(int result);
    }


    @Override
    public void onResult(int error, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps) {
        if (listener != null) {
            listener.onCoaxialCaps(error, caps);
        }
    }

    @Override
    public void onResult(int error, NET_OUT_GET_PIR_ALARM_PARAM param) {
        if (listener != null) {
            listener.onPirAlarm(error, param);
        }
    }

    /**
     * One callback serves both directions of CoaxialLightTask: set true goes to onCoaxialLightSet,
     * and a read goes to onCoaxialLight with the fetched info.
     */
    @Override
    public void onResult(int error, boolean set,NET_CFG_COAXIAL_LIGHT_INFO info) {
        if (listener != null) {
            if(set){
                listener.onCoaxialLightSet(error);
            }else{
                listener.onCoaxialLight(error,info);
            }

        }
    }


    @Override
    public void onResult(int result, int state) {
        if(listener != null){
            listener.onChannelCount(result, state);
        }
    }

    /**
     * Callback of PirAlarmSetTask, which reports only an error code.
     */
    @Override
    public void onResult(int error) {

        if (listener != null) {
            listener.onPirAlarmSet(error);

        }
    }


    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    public void queryCoaxialCaps(DeviceInfo deviceInfo, int channel) {

        CoaxialCapsTask task = new CoaxialCapsTask(deviceInfo, channel, this);
        task.execute();
    }

    public void setCoaxialLight(DeviceInfo deviceInfo, int channel, NET_CFG_COAXIAL_LIGHT_INFO info) {
        // set is true, so the task writes info rather than reading.
        CoaxialLightTask task = new CoaxialLightTask(deviceInfo,channel,true,info,this);
        task.execute();
    }

    public void setPirAlarm(DeviceInfo deviceInfo, int channel, NET_OUT_GET_PIR_ALARM_PARAM param){
        // param should come from an earlier PIR read, because the task copies its alarm info into
        // the write request.
        PirAlarmSetTask task = new PirAlarmSetTask(deviceInfo,channel,param,this);
        task.execute();
    }

    public void queryChannelCount(DeviceInfo deviceInfo,int channel ){
        ChannelCountTask task = new ChannelCountTask(deviceInfo,channel,this);
        task.execute();
    }

    public void getCoaxialLight(DeviceInfo deviceInfo,int channel){
        // set is false and info is null, so the task reads the configuration and fills info
        // itself.
        CoaxialLightTask task = new CoaxialLightTask(deviceInfo,channel,false,null,this);
        task.execute();
    }

    public void queryPirAlarm(DeviceInfo deviceInfo, int channel) {
        PirAlarmParamTask task = new PirAlarmParamTask(deviceInfo, channel, this);
        task.execute();
    }

}
