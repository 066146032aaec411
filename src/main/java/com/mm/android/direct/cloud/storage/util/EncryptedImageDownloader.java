package com.mm.android.direct.cloud.storage.util;

public class EncryptedImageDownloader {
}
