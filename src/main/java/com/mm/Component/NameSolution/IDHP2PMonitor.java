package com.mm.Component.NameSolution;

/**
 * Receives the name solution's P2P results, registered with INameSolution.setP2PMonitor.
 */
public interface IDHP2PMonitor {
    void onP2PFinish(String sn, String ip, int port, String session, int p2pType, int b, int errorNumber, long startTime, long endTime);

    void onGetPolicy(String sn, int strategy);
}
