package com.mm.android.direct.cloud.helper;

public class ChannelMapper {
}
