package com.mm.android.modules.app;

import com.mm.android.mobilecommon.base.Initializable;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;

/**
 * Picks the image decoder for a picture by its key and file type.
 */
public interface ImageDecoderSelectorProvider extends Initializable {
    ImageDecoder getImageDecoder(String key, String fileType);
}
