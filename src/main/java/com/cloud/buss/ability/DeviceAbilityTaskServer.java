package com.cloud.buss.ability;

public class DeviceAbilityTaskServer {
}
