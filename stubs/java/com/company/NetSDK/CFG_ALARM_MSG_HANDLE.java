// Stands in for the device SDK: the CFG_ALARM_MSG_HANDLE structure, with the members its callers use.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ALARM_MSG_HANDLE implements Serializable {
    public boolean bRecordEnable;
    public int[] dwRecordMask = new int[16];
    public boolean abRecordMask;
    public int nRecordLatch;
    public boolean bAlarmOutEn;
    public int[] dwAlarmOutMask = new int[16];
    public boolean abAlarmOutMask;
    public int nAlarmOutLatch;
    public int[] dwExAlarmOutMask = new int[16];
    public boolean abExAlarmOutMask;
    public boolean bSnapshotEn;
    public int[] dwSnapshot = new int[16];
    public boolean abSnapshot;
    public boolean bFlashEnable;
    public boolean abFlashEn;
    public int nFlashLatch;
    public int nEventLatch;
    public boolean bAlarmBellEn;
    public CFG_TIME_SCHEDULE stuTimeSection = new CFG_TIME_SCHEDULE();
}
