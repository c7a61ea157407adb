package unnamed;

import java.util.Random;

/**
 * Shared arithmetic: random numbers, an integer square root, hit tests on rectangles, and the
 * global frame counter that GameCanvas.run advances and wraps at 10000.
 */
public final class MathUtil {
    public static int frameCounter = 0;
    private static final Random rnd = new Random();

    /** A random number in [0, n). */
    public static int random(int n) {
        return rnd.nextInt(n);
    }

    /** A random number in [min, max); min may be negative. */
    public static int randomRange(int min, int max) {
        return min + random(max - min);
    }

    /** The integer square root: the largest r with r * r <= n. */
    public static int sqrt(long n) {
        return (int) Math.sqrt(n);
    }

    /** Whether the point (px, py) lies in the rectangle x <= px < x + w, y <= py < y + h. */
    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        return x <= px && px < x + w && y <= py && py < y + h;
    }

    /** Whether two rectangles share at least one point. */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
