/*
 * Integer-point geometry: a vector angle, a truncated distance, and a point moved toward another.
 */
package com.mm.android.direct.commonmodule.utility;

import android.graphics.Point;

public class PointUtils {
    /**
     * Radians in [-π, π], negative when b.y < a.y; from (0,0) to (0,-10) gives -π/2. Equal points
     * give NaN.
     */
    public static float angleBetween(Point a, Point b) {
        float x = b.x - a.x, y = b.y - a.y;
        return (float) Math.acos(x / (float) Math.sqrt(x * x + y * y)) * (b.y < a.y ? -1 : 1);
    }

    public static int distance(float a1, float a2, float b1, float b2) {
        return (int) Math.sqrt(Math.pow(a1 - b1, 2) + Math.pow(a2 - b2, 2));
    }

    /**
     * Moves offset along a→b from a; (0,0), (10,0) and offset 5 give (5,0).
     */
    public static Point offsetPoint(Point a, Point b, int offset) {
        float angle = PointUtils.angleBetween(a, b);
        return new Point(a.x + (int) (offset * Math.cos(angle)), a.y + (int) (offset * Math.sin(angle)));
    }
}
