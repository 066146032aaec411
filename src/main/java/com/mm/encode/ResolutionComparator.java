/*
 * Orders resolution strings largest pixel area first, using the width and height from
 * ResolutionFormatter.parseResolution. Equal areas compare as 0, so the stable Collections.sort
 * keeps their input order.
 */
package com.mm.encode;

import java.io.Serializable;
import java.util.Comparator;

public class ResolutionComparator implements Serializable, Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
        int[] size1 = ResolutionFormatter.parseResolution((String) o1, 0);
        int[] size2 = ResolutionFormatter.parseResolution((String) o2, 0);

        int area1 = size1[0] * size1[1];
        int area2 = size2[0] * size2[1];

        if (area1 > area2) {
            return -1;
        } else if (area1 == area2) {
            return 0;
        } else {
            return 1;
        }
    }
}
