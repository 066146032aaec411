package com.mm.device;

/**
 * The connection strategy the name solution chose for a device serial, kept in "devicestrategy".
 */
public class StrategyEntity {
    private String sn;
    private int strategy;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }
}
