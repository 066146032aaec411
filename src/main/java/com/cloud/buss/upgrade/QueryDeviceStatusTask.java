package com.cloud.buss.upgrade;

public class QueryDeviceStatusTask {
}
