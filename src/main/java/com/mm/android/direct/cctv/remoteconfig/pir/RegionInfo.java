package com.mm.android.direct.cctv.remoteconfig.pir;

import java.io.Serializable;

/**
 * A detection region handed to and back from the region editor: the grid of cells and its size.
 */
public class RegionInfo implements Serializable {
    public byte[][] region;
    public int row;
    public int col;
}
