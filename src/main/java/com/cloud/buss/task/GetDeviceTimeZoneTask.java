package com.cloud.buss.task;

public class GetDeviceTimeZoneTask {
}
