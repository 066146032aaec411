/*
 * Summarises one device for display. Model name, status, version and location start as placeholder
 * text, the serial doubles as the device id, and the textual status is read back as a number. The
 * nested DeviceModel enum pairs each model constant with a code string, and ShareField names the
 * fields of a share entry.
 */
package com.mm.android.mobilecommon.entity;

public class DeviceSummary extends BaseEntity {
    /**
     * These placeholders stay until something else writes the private fields, since the class has
     * no setter for them.
     */
    private String modelName = "N/A";
    private String deviceAddress;
    private String status = "--";
    private String version = "--";
    private String location = "未知位置";
    private String deviceSerial;
    private DeviceModel deviceModel;
    private int channelCount;

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    /** The device id is its serial. */
    public String getDeviceId() {
        return deviceSerial;
    }

    /** The state as a number; 0 while it is unknown ("--"). */
    public int getStatus() {
        // Parses only all-digit text; for example "2" gives 2, while the default "--" fails the
        // digit check and gives 0.
        return android.text.TextUtils.isDigitsOnly(status) ? Integer.parseInt(status) : 0;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    /**
     * Many constants carry an empty code, so the code alone cannot tell those apart. LOCK's code
     * holds three comma-separated values rather than one.
     */
    public enum DeviceModel {
        @Deprecated
        CameraAlarm(""),
        UNKNOWN(""),
        IPC(""),
        IPC_KW12W(""),
        IPC_HFW(""),
        IPC_HDW(""),
        IPC_TC1(""),
        IPC_TK1(""),
        IPC_TC3(""),
        IPC_TK3(""),
        CE_TC5S(""),
        IPDOME(""),
        NVR(""),
        DVR(""),
        HDVR(""),
        BOX(""),
        SWITCH(""),
        JACK(""),
        INFRARED_SENSOR(""),
        MOVE_SENSOR(""),
        HCVR(""),
        G1(""),
        WP2("WP2"),
        WP3("WP3"),
        WM1("WM1"),
        WD1("WD1"),
        WR1("WR1"),
        WE1("WE1"),
        LOCK("K4S,K1,K6"),
        WL1("WL1"),
        WS1("WS1"),
        WT1("WT1"),
        K5("K5"),
        TP7("TP7"),
        SAK923("HY-SA-K923-E1"),
        GASK9A("DH-HY-GAS-K9A-E1"),
        SAM1000("HY-SAM-1000-E1"),
        DEFENCE("defence"),
        CURTAINSENSOR("curtainsensor"),
        ALARMBELL("alarmbell"),
        MAGNETOMER("magnetomer"), //门磁
        MOBILESENSOR("mobilesensor"),//人体红外
        URGENCYBUTTON("urgencybutton"),//一键求助
        SMARTLOCK("smartlock"),//智能门锁
        WATERDETECTOR("waterdetector"),
        SMOKEDETECTOR("smokedetector"),
        SmokeAlarmDetector("fPSmokingSensor"),//烟感探测器
        CombustibleGasDetector("fPCH4Sensor"),
        DB10("DB10"),
        WM2("WM2"),
        AD2("LC-AD2"),
        ;

        /**
         * The empty initial value is always replaced, because the only constructor assigns the
         * given code.
         */
        private String code = "";

        DeviceModel(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum ShareField {
        ShareUserName,
        ShareUserNcikName,
        ShareFunctions,
        ShareUserIcon,
        ShareTime;
    }
}
