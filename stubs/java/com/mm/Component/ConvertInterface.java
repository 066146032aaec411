// Stand-in for the native "ConvertInterface" library, which turns a .dav recording into an .mp4 and
// can't be had. Without codecs it cannot transcode: it copies the recording's bytes into
// outDir/name.mp4, reporting progress as it goes, and stops when paused. A missing source is
// reported as error 5, a failed write as error 6.
package com.mm.Component;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConvertInterface {
    private volatile boolean paused;

    public void ConvertPause() {
        paused = true;
    }

    public void ConvertDavToMp4(ConvertListener listener, String davPath, String outDir, String name) {
        paused = false;
        File source = new File(davPath);
        if (!source.isFile()) {
            listener.notifyError(5);
            return;
        }
        long total = Math.max(1, source.length());
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (FileInputStream in = new FileInputStream(source);
             FileOutputStream out = new FileOutputStream(new File(outDir, name + ".mp4"))) {
            int n;
            while (!paused && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                listener.notifyPosition((int) (done * 100 / total));
            }
        } catch (IOException e) {
            listener.notifyError(6);
        }
    }
}
