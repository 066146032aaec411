/*
 * Turns device capability data into display strings and estimates, all through static members. Bit
 * masks select from the fixed name tables, bit i picking entry i. Per-compression resolution
 * tables become formatted width-by-height strings, and computeBitRates derives a bit-rate range
 * from frame rate and picture size.
 */
package com.mm.encode;

import com.company.NetSDK.NET_STREAM_CFG_CAPS;

import java.util.ArrayList;
import java.util.List;

public class EncodeOptions {
    public static final String[] RESOLUTION_NAMES = new String[]{
            "D1", "HD1", "BCIF", "CIF", "QCIF", "VGA", "QVGA", "SVCD",
            "QQVGA", "SVGA", "XVGA", "WXGA", "SXGA", "WSXGA", "UXGA", "WUXGA",
            "LFT", "720", "1080", "1.3M (1280*960)", "2.5M (1872*1408)", "5M (3744*1408)",
            "3M (2048*1536)", "5M (2432*2050)", "1.2M (1216*1024)", "1408*1024", "8M (3296*2472)",
            "5M (2560*1920)", "960H", "960*720", "NHD", "QNHD", "QQNHD"
    };

    public static final String[] CODEC_NAMES = new String[]{
            "MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPG", "FCC-MPEG4", "H.264", "H.265", "SVAC"
    };

    public static final String[] H264_PROFILE_NAMES = new String[]{
            "H.264B", "H.264", "H.264E", "H.264H"
    };

    private static final String[] BIT_RATE_VALUES = new String[]{
            "10", "20", "32", "48", "64", "80", "96", "128", "160", "192", "224", "256",
            "320", "384", "448", "512", "640", "768", "896", "1024", "1280", "1536", "1792", "2048",
            "4096", "6144", "8192", "10240", "12288", "14336", "16384"
    };

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0d);
    }

    private static int roundToInt(float value) {
        return (int) (value + 0.5);
    }

    /**
     * Rounds half up to the nearest multiple and returns value unchanged for a multiple of 0; e.g.
     * 100 with multiple 32 is 3.125, rounded to 3, giving 96.
     */
    private static int roundToMultiple(int value, int multiple) {
        if (multiple == 0) {
            return value;
        }
        return multiple * roundToInt(((float) value) / multiple);
    }

    /**
     * Only the first 32 names can be chosen because the mask is an int; e.g. mask 9 (bits 0 and 3)
     * gives D1 and CIF.
     */
    public static List<String> getResolutionNames(int mask) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < Math.min(RESOLUTION_NAMES.length, Integer.SIZE); i++) {
            if (((1 << i) & mask) != 0) {
                result.add(RESOLUTION_NAMES[i]);
            }
        }
        return result;
    }

    /**
     * An index above 9 yields an empty list. When the caps flag individual resolutions, entries
     * come from that compression's own table, else from the shared table; sizes with a zero width
     * or height are skipped.
     */
    public static List<String> getIndivResolutions(int compressionIndex, NET_STREAM_CFG_CAPS caps) {
        List<String> result = new ArrayList<>();
        if (compressionIndex > 9) {
            return result;
        }

        if (caps.abIndivResolution) {
            for (int i = 0; i < caps.nIndivResolutionNums[compressionIndex]; i++) {
                short width = caps.stuIndivResolutionTypes[compressionIndex][i].snWidth;
                short height = caps.stuIndivResolutionTypes[compressionIndex][i].snHight;
                if (width != 0 && height != 0) {
                    result.add(ResolutionFormatter.formatResolution(width, height));
                }
            }
        } else {
            for (int i = 0; i < caps.nResolutionTypeNum; i++) {
                short width = caps.stuResolutionTypes[i].snWidth;
                short height = caps.stuResolutionTypes[i].snHight;
                if (width != 0 && height != 0) {
                    result.add(ResolutionFormatter.formatResolution(width, height));
                }
            }
        }
        return result;
    }

    // Estimates the minimum and maximum bit rate from frame rate, resolution and compression
    public static void computeBitRates(int frameRate, int maxFrames, int width, int height,
                                       int compressionIndex, int[] outBitRates) {
        // A frame ceiling above 149 is replaced with 50, so 160 becomes 50.
        if (maxFrames > 149) {
            maxFrames = 50;
        }

        // For 25 fps, ceiling 50, 1280x720 and compression not 5: weight is 921600 / 101376 / 50 ≈
        // 0.1818. The minimum is 25 * 52 * 7 * 0.1818 ≈ 1654, rounded to a multiple of 256, giving
        // 1536. The maximum is 52 * 25 * 40 * 0.1818 ≈ 9454, rounded to a multiple of 2048, giving
        // 10240.
        double resolutionWeight = (width * height) / 101376.0 / maxFrames;
        double bitRate1;

        // Compression index 5 triples the minimum estimate; the maximum is unaffected.
        if (compressionIndex == 5) {
            bitRate1 = (frameRate * ((maxFrames + 3) - 1) * 7 * 3) * resolutionWeight;
        } else {
            bitRate1 = (frameRate * ((maxFrames + 3) - 1) * 7) * resolutionWeight;
        }

        // Each value is rounded to a multiple of a quarter of the largest power of two not above
        // it, e.g. 1654 uses 1024 / 4 = 256.
        outBitRates[0] = roundToMultiple((int) bitRate1, (1 << (int) log2(bitRate1)) / 4);
        double bitRate2 = ((((maxFrames + 3) - 1) * frameRate) * 40) * resolutionWeight;
        outBitRates[1] = roundToMultiple((int) bitRate2, (1 << (int) log2(bitRate2)) / 4);
    }

    public static List<String> getCodecNames(int mask, NET_STREAM_CFG_CAPS caps) {
        List<String> result = new ArrayList<>();
        int count = CODEC_NAMES.length;

        for (int i = 0; i < count; i++) {
            if (((1 << i) & mask) != 0) {
                // With profile ranks present, the H.264 bit expands into profile names instead of
                // one H.264 entry. Rank r selects H264_PROFILE_NAMES[r - 1], output follows table
                // order and repeated ranks add nothing; e.g. ranks {3, 1} give H.264B then H.264E.
                if (CODEC_NAMES[i].equals("H.264") && caps.nH264ProfileRankNum > 0) {
                    for (int j = 0; j < H264_PROFILE_NAMES.length; j++) {
                        boolean match = false;
                        for (int k = 0; k < caps.nH264ProfileRankNum; k++) {
                            if (j == caps.bH264ProfileRank[k] - 1) {
                                match = true;
                                break;
                            }
                        }
                        if (match) {
                            result.add(H264_PROFILE_NAMES[j]);
                        }
                    }
                } else {
                    result.add(CODEC_NAMES[i]);
                }
            }
        }
        return result;
    }
}
