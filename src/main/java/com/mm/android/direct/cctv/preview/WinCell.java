package com.mm.android.direct.cctv.preview;

/**
 * The door screens' name for a preview window's WinCellInfo.
 */
public class WinCell extends WinCellInfo {
}
