/*
 * Supplies an image decoder for encrypted images: each request builds a new
 * EncryptedImageDownloader from the parsed key and the file type.
 */
package com.mm.android.direct.cloud.provider;

import android.content.Context;

import com.mm.android.direct.cloud.storage.util.EncryptedImageDownloader;
import com.mm.android.modules.app.ImageDecoderSelectorProvider;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;

public class ImageDecoderProvider
  implements ImageDecoderSelectorProvider
{
  @Override
  public ImageDecoder getImageDecoder(String key, String fileType)
  {
    return new EncryptedImageDownloader(EncryptedImageDownloader.parseKey(key), fileType);
  }
  
  @Override
  public void init(Context context) {}
}
