package com.mm.encode;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names and sizes of the resolutions in EncodeOptions.RESOLUTION_NAMES. Sizes differ by video
 * standard for the names based on the TV line count (0 PAL, 1 NTSC); any size without a name is
 * written "width*height".
 */
public class ResolutionFormatter {
    // width, PAL height, NTSC height for each of EncodeOptions.RESOLUTION_NAMES
    private static final int[][] SIZES = {
            {704, 576, 480}, {352, 576, 480}, {704, 288, 240}, {352, 288, 240}, {176, 144, 120},
            {640, 480, 480}, {320, 240, 240}, {480, 480, 480}, {160, 128, 128}, {800, 592, 592},
            {1024, 768, 768}, {1280, 800, 800}, {1280, 1024, 1024}, {1600, 1024, 1024},
            {1600, 1200, 1200}, {1920, 1200, 1200}, {240, 192, 192}, {1280, 720, 720},
            {1920, 1080, 1080}, {1280, 960, 960}, {1872, 1408, 1408}, {3744, 1408, 1408},
            {2048, 1536, 1536}, {2432, 2050, 2050}, {1216, 1024, 1024}, {1408, 1024, 1024},
            {3296, 2472, 2472}, {2560, 1920, 1920}, {960, 576, 480}, {960, 720, 720},
            {640, 360, 360}, {320, 180, 180}, {160, 90, 90}
    };
    private static final Pattern SIZE = Pattern.compile("(\\d+)\\*(\\d+)");

    private ResolutionFormatter() {
    }

    /** The index in EncodeOptions.RESOLUTION_NAMES of a size, in either standard; -1 if none. */
    public static int getResolutionIndex(int width, int height) {
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i][0] == width && (SIZES[i][1] == height || SIZES[i][2] == height)) {
                return i;
            }
        }
        return -1;
    }

    public static String formatResolution(int width, int height) {
        int index = getResolutionIndex(width, height);
        return index >= 0 ? EncodeOptions.RESOLUTION_NAMES[index] : String.format(Locale.US, "%d*%d", width, height);
    }

    /** {width, height} of a name or "width*height" text; {0, 0} when unknown. */
    public static int[] parseResolution(String name, int videoStandard) {
        for (int i = 0; i < EncodeOptions.RESOLUTION_NAMES.length; i++) {
            if (EncodeOptions.RESOLUTION_NAMES[i].equals(name)) {
                return new int[]{SIZES[i][0], SIZES[i][videoStandard == 1 ? 2 : 1]};
            }
        }
        Matcher m = SIZE.matcher(name == null ? "" : name);
        if (m.find()) {
            return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }
        return new int[]{0, 0};
    }
}
