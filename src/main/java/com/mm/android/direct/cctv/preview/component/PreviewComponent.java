package com.mm.android.direct.cctv.preview.component;

/**
 * A part of the live preview screen.
 */
public class PreviewComponent {
}
