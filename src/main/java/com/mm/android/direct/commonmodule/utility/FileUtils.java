/*
 * File helpers built on java.io and Android storage: a channel copy between files that reports how
 * long it took, saving a bitmap as a JPEG to external storage or the media store, copying an app
 * asset out to a directory, and a check for jpg names. The methods stand alone and share no state.
 */
package com.mm.android.direct.commonmodule.utility;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

public class FileUtils {
    /**
     * Returns the elapsed wall-clock milliseconds of the copy, not the byte count; dst is created
     * or truncated. If opening dst fails, the already open input stream is closed before the
     * exception is rethrown.
     */
    public final static long copyFile(File src, File dst) throws Exception {
        long begin = new Date().getTime();
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out;
        try {
            out = new FileOutputStream(dst);
        } catch (Exception e) {
            in.close();
            throw e;
        }
        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();
        long end;
        try {
            // Chunking keeps each requested count within int range; a 45 MB file goes over as 20,
            // 20 and 5 MB.
            int CHUNK_SIZE = 1024 * 1024 * 20; // 20MB
            while (inChannel.position() != inChannel.size()) {
                int count = CHUNK_SIZE;
                if ((inChannel.size() - inChannel.position()) < CHUNK_SIZE)
                    count = (int) (inChannel.size() - inChannel.position());

                // transferTo may move fewer bytes than asked, so the position advances by the
                // amount actually moved and the loop repeats until it reaches the size.
                long transferred = inChannel.transferTo(inChannel.position(), count, outChannel);
                inChannel.position(inChannel.position() + transferred);
            }
            inChannel.close();
            outChannel.close();
            end = new Date().getTime();
        } finally {
            inChannel.close();
            outChannel.close();
            in.close();
            out.close();
        }
        return end - begin;
    }

    /**
     * With storage mounted, it writes a quality-100 JPEG named by the current milliseconds into a
     * qrcode folder and broadcasts a media scan of that file; it returns false if the folder can't
     * be made or the write throws. Otherwise it hands the bitmap to MediaStore and returns true
     * without checking the outcome.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStorageDirectory(), "qrcode");
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    return false;
                }
            }
            String name = System.currentTimeMillis() + ".jpg";
            File file = new File(dir, name);
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.getAbsolutePath()));

            context.sendBroadcast(intent);
        } else {
            // no SD card
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "", "");
        }
        return true;
    }

    /**
     * Creates dir and an empty target file when absent, then copies the asset named fileName over
     * it in 1 KB reads, overwriting any existing content. Any IOException, including an asset that
     * can't be found, returns false, and the created empty file stays behind.
     */
    public static boolean copyAssetToFile(Context context, String fileName, String dir) {
        try {
            File dirFolder = new File(dir);
            if (!dirFolder.exists()) {
                if (!dirFolder.mkdirs()) {
                    return false;
                }
            }
            File file = new File(dirFolder, fileName);
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return false;
                }
            }
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(fileName);
            try {
                OutputStream os = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isJpgFile(String fileName){
        // Takes the text after the last dot, lower-cased; with no dot, lastIndexOf gives -1, so
        // the whole name is compared and "jpg" alone passes. "a.JPG" is true, "a.jpeg" is false.
        String ext = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase();
        if(ext.equals("jpg"))
            return true;
        else
            return false;
    }
}
