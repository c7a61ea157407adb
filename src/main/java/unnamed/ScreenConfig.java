/*
 * Holds global screen defaults and a small system font in static fields.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ScreenConfig {
    public static boolean debug = false;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int originX = 0;
    public static int originY = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int centerX;
    public static int centerY;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // The center is computed once at class load from the 240 by 320 defaults, giving 120 and
        // 160, and is not updated if the size fields change later.
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
    }
}
