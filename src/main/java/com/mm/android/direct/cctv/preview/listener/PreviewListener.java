package com.mm.android.direct.cctv.preview.listener;

/**
 * The preview screen as the preview controller reports to it: an operation starts or ends, a
 * message to show, a talk result (url or "-1", window or reason, device serial), release.
 */
public interface PreviewListener {
    void onOperationStart();

    void onOperationEnd();

    void onPicture(String text);

    void onEvent(String result, int code, String sn);

    void onRelease();
}
