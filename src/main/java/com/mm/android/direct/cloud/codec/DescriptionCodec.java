package com.mm.android.direct.cloud.codec;

public class DescriptionCodec {
}
